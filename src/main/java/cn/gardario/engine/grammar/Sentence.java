/*
 * Collects the values found for one matched rule and expands them into output strings. addValue
 * records each slot's values and maps each value to the text it stands for. build() forms every
 * combination of slot values in slot order, replaces each MESSAGE position with rawText after
 * putting mapped values in place of their "<slot>" marks, and fills the template with each
 * combination.
 */
package cn.gardario.engine.grammar;

import cn.gardario.common.DataTool;

import java.util.ArrayList;
import java.util.HashMap;

public class Sentence {
	public String template;
	public String rawText;
	public ArrayList slotNames;
	private HashMap slotValues;
	/**
	 * Keyed by value, not slot, so the same value in two slots shares one mapping, and the later
	 * addValue wins.
	 */
	private HashMap valueTexts;
	
	public Sentence(){
		template = "";
		rawText = "";
		slotNames = new ArrayList();
		slotValues = new HashMap();
		valueTexts = new HashMap();
	}
	public void addValue(String slot, String value, String text){
		if(slotValues.containsKey(slot)){
			((ArrayList)slotValues.get(slot)).add(value);
		}else{
			ArrayList list = new ArrayList();
			list.add(value);
			slotValues.put(slot, list);
		}
		
		valueTexts.put(value, text);
	}
	public boolean isComplete(){
		boolean complete = true;
		for(Object slot : slotNames){
			if(!"MESSAGE".equals(slot)){
				if(!slotValues.containsKey(slot)){
					complete = false;
					break;
				}
			}
		}
		return complete;
	}
	/**
	 * For example, slots [MESSAGE, Device] with Device values ["tv","lamp"] yield two strings, one
	 * per value.
	 */
	public ArrayList build(){
		ArrayList lists = new ArrayList();
		for(int i=0; i<slotNames.size(); i++){
			ArrayList values = new ArrayList();
			if("MESSAGE".equals(slotNames.get(i))){
				values.add("MESSAGE");
			}else{
				values = (ArrayList)slotValues.get(slotNames.get(i));
				// A slot without values contributes "" so the product does not become empty.
				if(values == null || values.size() <= 0){
					values = new ArrayList();
					values.add("");
				}
			}
			lists.add(values);
		}
		// cartesianProduct yields one list per combination, in slotNames order. Index j in the loop below
		// relies on that order.
		lists = DataTool.cartesianProduct(lists);
		ArrayList results = new ArrayList();
		for(Object list : lists){
			ArrayList array = (ArrayList)list;
			for(int i=0; i< array.size(); i++){
				if("MESSAGE".equals(array.get(i))){
					String text = rawText;
					for(int j=0; j< slotNames.size(); j++){
						String value = (String)array.get(j);
						if(valueTexts.containsKey(value)){
							value = (String)valueTexts.get(value);
						}
						// The "<slot>" mark and the slot value are both taken literally.
						text = text.replace(DataTool.formatString("<{0}>", slotNames.get(j)), value);
					}
					array.set(i, TextUtil.normalize(text));
				}else{
					if(valueTexts.containsKey(array.get(i))){
						array.set(i, valueTexts.get(array.get(i)));
					}
				}
			}
			results.add(DataTool.formatString(template, array));
		}
		return results;
	}
}
