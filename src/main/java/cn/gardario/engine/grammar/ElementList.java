/*
 * Holds top-level grammar entries, rendering them as one alternation by joining each item's
 * grammar text with "|"; clear() empties each item's values before removal.
 */
package cn.gardario.engine.grammar;

import java.util.ArrayList;

public class ElementList {
	public ArrayList items;
	
	public ElementList(){
		items = new ArrayList();
	}
	public String toAlternation(){
		ArrayList sb = new ArrayList();
		for(Object obj : items){
			sb.add(((GrammarItem)obj).toGrammar());
		}
		return TextUtil.join(sb, "|");
	}
	public void addItem(GrammarItem item) {
		items.add(item);
    }
	public void clear(){
		for(Object obj : items){
			((GrammarItem)obj).clearValues();
		}
		items.clear();
	}
}
