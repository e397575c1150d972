/*
 * Names one grammar symbol and its value strings, and renders them according to type. Action and
 * tag items become named JSGF rules, param items become a tagged block of entries, main items
 * become a bare alternation, and any other type becomes "". openTag and closeTag give the markers
 * that Grammar.parse looks for in recognizer output.
 */
package cn.gardario.engine.grammar;

import cn.gardario.common.DataTool;

import java.util.ArrayList;
import java.util.List;

public class GrammarItem {
	public String type;
	public String name;
	public ArrayList values;
	
	public GrammarItem(){
		type = "";
		name = "";
		values = new ArrayList();
	}
	public GrammarItem(String type, String name){
		this.type = type;
		this.name = name;
		this.values = new ArrayList();
	}
	public GrammarItem(String type, String name, List values){
		this.type = type;
		this.name = name;
		this.values = new ArrayList();
		this.values.addAll(values);
	}
	public void clearValues(){
		values.clear();		
	}	
	public void addValue(String value) {
		values.add(value);
	}
	public String toGrammar(){
		String strGrammar = "";
		// An item with no values renders as "" whatever its type.
		if(values != null && values.size() > 0){
			if("action".equals(type)){
				strGrammar =DataTool.formatString("<{0}>=(\n\"<{0}_>\"(\n{1}\n)\"</{0}_>\"\n);", name, TextUtil.joinAlternatives(values, "|"));
			}else if("param".equals(type)){
				// A param item whose values convert to no entries renders as "", which
				// SlotList.toText then drops.
				List list = TextUtil.toParamEntries(name, values);
				if(list != null && list.size() > 0){
					strGrammar = DataTool.formatString("<{0}>\n{1}\n</{0}>\n", name, TextUtil.join(TextUtil.toParamEntries(name, values), ""));
				}else{
					strGrammar = "";
				}
			}else if("tag".equals(type)){
				strGrammar =DataTool.formatString("<{0}> = (\n{1}\n);", name, TextUtil.joinAlternatives(values, "|"));
			}else if("main".equals(type)){
				strGrammar = TextUtil.join(values, "|");
			}
		}
		return strGrammar;
	}
	/**
	 * Only action ("<name_>") and param ("<_name_>") items have tags; other types get "".
	 */
	public String openTag(){
		if("action".equals(type)){
			return DataTool.formatString("<{0}_>", name);
		}else if("param".equals(type)){
			return DataTool.formatString("<_{0}_>", name);
		}else{
			return "";
		}
	}
	public String closeTag(){
		if("action".equals(type)){
			return DataTool.formatString("</{0}_>", name);
		}else if("param".equals(type)){
			return DataTool.formatString("</_{0}_>", name);
		}else{
			return "";
		}
	}
}
