/*
 * Ordered list of grammar items looked up by exact name; findItem returns the first match or null.
 * toText joins the non-empty grammar texts of its items with newlines.
 */
package cn.gardario.engine.grammar;

import java.util.ArrayList;

public class SlotList {
	public ArrayList items;
	
	public SlotList(){
		items = new ArrayList();
	}
	public GrammarItem findItem(String name) {
		for(Object obj: items){
			if(((GrammarItem)obj).name.equals(name)){
				return (GrammarItem)obj;
			}
		}
		return null;
	}
	public void clear() {
		for(Object obj : items){
			((GrammarItem)obj).clearValues();
		}
		items.clear();
	}
	public void addItem(GrammarItem item) {
		items.add(item);
	}
	
	public String toText() {
		ArrayList sb = new ArrayList();
		for(Object obj : items){
			String g = ((GrammarItem)obj).toGrammar();
			if(g != null && g.equals("") == false){
				sb.add(g);
			}
		}
		return TextUtil.join(sb, "\n");
    }
}
