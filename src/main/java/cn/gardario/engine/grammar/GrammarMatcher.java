/*
 * Holds the rules, per-slot synonym tables and per-slot param items, and selects the rules that a
 * set of found slot values satisfies. addRule, addValues and addAlternatives all feed params,
 * whose text toJsgf returns. matchers maps a slot name to a ValueSet that turns a found value into
 * its canonical form. match builds one Sentence for each rule that passes the action and slot
 * checks and whose slots all receive values.
 */
package cn.gardario.engine.grammar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GrammarMatcher {
	
	public ArrayList rules;
	/**
	 * Slot name to ValueSet; consulted before the rule's own value list when mapping a value.
	 */
	private HashMap matchers;
	private SlotList params;
	
	public GrammarMatcher(){
		rules = new ArrayList();
		matchers = new HashMap();
		params = new SlotList();
	}
	/**
	 * paramNames and paramValues are parallel lists, so index i pairs a slot name with its value
	 * list. Values for a slot that already exists are appended, so duplicates across rules
	 * accumulate.
	 */
	private void addRuleParams(Rule rule){
        for(int i = 0; i < rule.paramNames.size(); i++){
        	GrammarItem item = params.findItem((String)rule.paramNames.get(i));
            if(item == null){
            	item = new GrammarItem("param", (String)rule.paramNames.get(i), (List)rule.paramValues.get(i));
            	params.addItem(item);
            } else{
                item.values.addAll(((List)rule.paramValues.get(i)));
            }
        }
    }
	private void addParam(String name, List values){
		GrammarItem item = params.findItem(name);
	    if(item == null){
	    	item = new GrammarItem("param", name, values);
	    	params.addItem(item);
	    } else{
	    	item.values.addAll(values);
	    }
	}
	public SlotList getParams(){
		return params;
	}
	public void addRule(Rule rule){
		rules.add(rule);
		addRuleParams(rule);
	}
	public void match(String action, HashMap inputSlots, String text, ArrayList results){
		for(Object objRule : rules){
			Rule rule = (Rule)objRule;
			// Given an action, only rules listing it pass; without one, only rules with no actions
			// pass. For example, action "open" skips a rule whose actions are ["close"].
			if( (action != null && !action.equals("") && !rule.actions.contains(action)) || ((action == null || action.equals("")) && rule.actions.size() > 0)){
				continue;//动作不符合，跳过当前规则
	        }
			// A rule is kept only if every found slot is among its params and each non-MESSAGE
			// param was found, meaning the found slots must equal the rule's slots.
			boolean ignore = false;
			java.util.Iterator it = inputSlots.keySet().iterator();
			while(it.hasNext()){
				String name = (String)it.next();
				if(rule.params.contains(name) == false){
					ignore = true;
					break;
				}
			}
			if(!ignore){
				for(int i=0; i< rule.params.size(); i++){
					String name = (String)rule.params.get(i);
					if(!"MESSAGE".equals(name) && inputSlots.containsKey(name) == false){
						ignore = true;
						break;
					}
				}
			}	
			if (ignore) continue;
			Sentence sentence = new Sentence();
			sentence.template = rule.protocol;
			sentence.slotNames = new ArrayList(rule.params);
			sentence.rawText = text;
			for(int i=0; i< rule.params.size(); i++){
				String name = (String)rule.params.get(i);
				if("MESSAGE".equals(name)) continue;
				// vals is never null here, because the check above required every non-MESSAGE
				// param to be found.
				ArrayList vals = (ArrayList)inputSlots.get(name);
				for(Object objVal : vals){
					String val = (String)objVal;
					// A slot's ValueSet wins when it gives a non-empty canonical value. Otherwise
					// the value must be in the rule's own list and maps to that list's first
					// entry. A value in neither is dropped, which can leave the slot empty and the
					// sentence incomplete.
					if(matchers.containsKey(name) && 
							((ValueSet)matchers.get(name)).lookup(val) != null && ((ValueSet)matchers.get(name)).lookup(val).equals("") == false){
						sentence.addValue(name, val, ((ValueSet)matchers.get(name)).lookup(val));
					}else{
						int idx = rule.paramNames.indexOf(name);
						if(idx >= 0){
							ArrayList<String> list = (ArrayList)rule.paramValues.get(idx);
							if(list.contains(val)){
								sentence.addValue(name, val, list.get(0));
							}
						}
					}
				}
			}
			if(sentence.isComplete()){
				//一个句子必须各槽位信息均被赋值才为完整句
				results.add(sentence);
			}
		}
	}
	/**
	 * Plain words map to themselves in lookup; they are also merged into the slot's param item so
	 * they appear in the generated grammar.
	 */
	public void addValues(String slotName, List values) {
        if(this.matchers.containsKey(slotName)) {
            ((ValueSet)this.matchers.get(slotName)).addWords(values);
        } else {
            ValueSet vs = new ValueSet();
            vs.addWords(values);
            this.matchers.put(slotName, vs);
        }

        this.addParam(slotName, values);
    }
	public boolean matches(String slotName, String word) {
        if(this.matchers.containsKey(slotName)) {
            String ret = ((ValueSet)this.matchers.get(slotName)).lookup(word);
            if(ret != null && !ret.equals("")) {
                return true;
            }
        }

        return false;
    }
	public String toJsgf(){
		return params.toText();
	}
	/**
	 * Each call adds one group, and a lookup of any member returns the group's first string.
	 */
	public void addAlternatives(String key, List vals) {
		if(this.matchers.containsKey(key)) {
			((ValueSet)this.matchers.get(key)).addGroup(vals);
		} else {
			ValueSet vs = new ValueSet();
			vs.addGroup(vals);
			this.matchers.put(key, vs);
		}

		this.addParam(key, vals);
	}
	/**
	 * Each rule and ValueSet is cleared in place before being dropped, so any outside reference to
	 * them sees empty contents.
	 */
	public void clear(){
		for(Object objRule : rules){
			((Rule)objRule).clear();
		}
		rules.clear();
		for(Object objName : matchers.keySet()){
			((ValueSet)matchers.get(objName)).clear();
		}
		matchers.clear();
		params.clear();
	}
}
