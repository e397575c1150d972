/*
 * Maps a word to its canonical form: a plain word maps to itself, a group member maps to its
 * group's first entry, and anything else maps to "". Plain words are checked before groups, and
 * earlier groups before later ones.
 */
package cn.gardario.engine.grammar;

import java.util.ArrayList;
import java.util.List;

public class ValueSet {
	public ArrayList words;
	public ArrayList groups;
	
	public ValueSet(){
		words = new ArrayList();
		groups = new ArrayList();
	}
	public String lookup(String word){
		if(words.contains(word)){
			return word;
		}else{
			for(Object obj : groups){
				if(((ArrayList)obj).size() > 0 && ((ArrayList)obj).contains(word)){
					return (String)(((ArrayList)obj).get(0));
				}
			}
			return "";
		}		
	}
	public void clear(){
		words.clear();
		for(Object obj : groups){
			((ArrayList)obj).clear();
		}
		groups.clear();
	}
	public void addWords(List list){
		words.addAll(list);
	}
	public void addGroup(List list){		
		groups.add(new ArrayList(list));
	}
}
