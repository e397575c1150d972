/*
 * Describes one output pattern: the template in protocol, the actions it accepts, the ordered slot
 * names in params, and, for each slot in paramNames, a value list at the same index of
 * paramValues.
 */
package cn.gardario.engine.grammar;

import java.util.ArrayList;

public class Rule {
	public String name;
	public String protocol;
	public ArrayList actions;
	public ArrayList params;
	public ArrayList paramNames;
	public ArrayList paramValues;
	
	public Rule(){
		name = "";
		protocol = "";
		actions = new ArrayList();
		params = new ArrayList();
		paramNames = new ArrayList();
		paramValues = new ArrayList();
	}
	public Rule(String ruleName){
		name = ruleName;
		protocol = "";
		actions = new ArrayList();
		params = new ArrayList();
		paramNames = new ArrayList();
		paramValues = new ArrayList();
	}
	public void clear(){
		name = "";
		protocol = "";
		actions.clear();
		params.clear();
		paramNames.clear();
		for(Object obj : paramValues){
			((ArrayList)obj).clear();
		}
		paramValues.clear();
	}
	public void addAction(String name){
		actions.add(name);
	}
	/**
	 * A repeated slot name appends to its existing list; a new name stores the given list itself,
	 * not a copy, so later changes to that list show here.
	 */
	public void addParamValues(String name, ArrayList list){
		int idx = paramNames.indexOf(name);
		if(idx >= 0){
			((ArrayList)paramValues.get(idx)).addAll(list);
		}else{
			paramNames.add(name);
			paramValues.add(list);
		}
	}
	public void addParam(String dataType){
		params.add(dataType);
	}
}
