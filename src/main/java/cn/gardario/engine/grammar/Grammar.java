/*
 * Loads a JSON grammar description into three item lists and a GrammarMatcher, emits two JSGF
 * texts from them, and turns recognizer output back into filled protocol strings. load() fills
 * mainItems, tagItems and actionItems from "main", "tag" and "action", registers one Rule per
 * "param" entry and synonym groups from "custom", then calls buildGrammar() and
 * buildParamGrammar(). Those two write to the configured files when the paths are set. parse()
 * handles offline output that carries tags and a trailing score line, while match() handles plain
 * online text by comparing it whole against each slot's values. Both hand the found slot values to
 * ruleSet.match and expand each complete Sentence into strings.
 */
package cn.gardario.engine.grammar;

import cn.gardario.common.DataTool;
import cn.gardario.common.FileHelper;
import cn.gardario.common.JsonTool;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.GrammarConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Grammar {
	public ElementList mainItems;
	public SlotList tagItems;
	public SlotList actionItems;
	public GrammarMatcher ruleSet;
	
	public Grammar(){
		mainItems = new ElementList();
		tagItems = new SlotList();
		actionItems = new SlotList();
		ruleSet = new GrammarMatcher();
		
		// Reads the configuration whose grammarOutFile and grammarDataFile paths decide whether
		// the built grammars are also written to disk.
		GrammarConfig.loadGrammarConfig();
	}
	private void saveGrammar(String g){
		// With a null or empty path nothing is written, but buildGrammar still returns the text.
		if(GrammarConfig.grammarOutFile != null && GrammarConfig.grammarOutFile.equals("") == false){
			FileHelper fh = new FileHelper(GrammarConfig.grammarOutFile);
			fh.writeToFile(g, false);
		}
	}
	private void saveParamGrammar(String pg){
		if(GrammarConfig.grammarDataFile != null && GrammarConfig.grammarDataFile.equals("") == false){
			FileHelper fh = new FileHelper(GrammarConfig.grammarDataFile);
			fh.writeToFile(pg, false);
		}
	}
	/**
	 * Returns only the first string produced by match(), or "" when no rule matched.
	 */
	public String parseOnlineResult(String raw){
		List results = match(raw);
		if(results != null && results.size() > 0){
			return (String)(results.get(0));
		}else{
			return "";
		}
	}
	/**
	 * The three item lists are left as they are; clearAll() clears those as well.
	 */
	public void reset() {
		ruleSet.clear();
		TextUtil.reset();
	}
	public void addRule(Rule rule) {
		ruleSet.addRule(rule);
	}
	public void load(InputStream inputStream){
        try {
            // A null or empty stream leaves the grammar unchanged and logs nothing; otherwise the
            // whole content is decoded as UTF-8 before parsing.
            if(inputStream != null && inputStream.available() > 0) {
            	byte[] buffer = new byte[inputStream.available()];
    			inputStream.read(buffer);
    			inputStream.close();			
    			String strContents = new String(buffer, "utf-8");
            
    			JSONObject json = JsonTool.parseToJSONObject(strContents);
	    		// An empty JSON object {} is treated like unparsable text and ends in the "grammar
	    		// has error" log.
	    		if(!json.toString().equals(new JSONObject().toString())){  //判断能否转换为json对象，若转换不成功，则Object为空
	    			// "main" and "param" are required, while "tag", "action" and "custom" are
	    			// optional. Any exception, including a missing key or a wrong type in a cast,
	    			// lands in the catch below and is only logged, so items added before the
	    			// failure stay loaded.
	    			if (!(json.has("main"))) throw new Exception("'main' not found");	    			
	    			JSONArray jar = json.getJSONArray("main");
	    	        for (int i = 0; i < jar.length(); i++){
	    	        	// Each entry has the shape {"name": ..., "data": [strings]} and becomes
	    	        	// one GrammarItem of type "main" whose values are the data strings, in
	    	        	// order.
	    	        	JSONObject obj = (JSONObject)jar.get(i);
	    	        	String name = (String)obj.get("name");
	    	        	GrammarItem item = new GrammarItem("main", name);
	    	        	JSONArray tagArray = (JSONArray)obj.get("data");
	    	        	for(int j=0; j< tagArray.length(); j++){
	    	        		item.addValue((String)tagArray.get(j));
	    	        	}
	    	        	mainItems.addItem(item);
	    	        }
	    	        
	    	        // Tag items have the same shape; the type "tag" makes toGrammar render them as
	    	        // named rules rather than a bare alternation.
	    	        if (json.has("tag")) {
		    			jar = json.getJSONArray("tag");
		    	        for (int i = 0; i < jar.length(); i++){
		    	        	JSONObject obj = (JSONObject)jar.get(i);
		    	        	String name = (String)obj.get("name");
		    	        	GrammarItem item = new GrammarItem("tag", name);
		    	        	JSONArray tagArray = (JSONArray)obj.get("data");
		    	        	for(int j=0; j< tagArray.length(); j++){
		    	        		item.addValue((String)tagArray.get(j));
		    	        	}
		    	        	tagItems.addItem(item);
		    	        }
	    	        }
	    	        
	    	        // The type "action" gives these items the open tag "<name_>", the marker
	    	        // parse() searches for to pick the action.
	    	        if (json.has("action")) {
		    			jar = json.getJSONArray("action");
		    	        for (int i = 0; i < jar.length(); i++){
		    	        	JSONObject obj = (JSONObject)jar.get(i);
		    	        	String name = (String)obj.get("name");
		    	        	GrammarItem item = new GrammarItem("action", name);
		    	        	JSONArray tagArray = (JSONArray)obj.get("data");
		    	        	for(int j=0; j< tagArray.length(); j++){
		    	        		item.addValue((String)tagArray.get(j));
		    	        	}
		    	        	actionItems.addItem(item);
		    	        }
	    	        }
	    	        
	    	        if (!(json.has("param"))) throw new Exception("'param' not found");
	    	        jar = json.getJSONArray("param");
	    	        // Each param entry defines one Rule. "protocal" becomes the output template,
	    	        // "action" lists the actions it accepts, and "params" gives the ordered slot
	    	        // names that become the template arguments.
	    	        for(int z=0; z<jar.length(); z++){
	    	        	JSONObject obj = (JSONObject)jar.get(z);
	    	        	String name = (String)obj.get("name");
	    	        	String protocal = (String)obj.get("protocal");
	    	        	JSONArray actionArray = (JSONArray)obj.get("action");
	    	        	JSONArray paramArray = (JSONArray)obj.get("params");
	    	        	Rule rule = new Rule(name);
	    	        	rule.protocol = protocal;
	    	        	for(int i=0; i< actionArray.length(); i++){
	    	        		rule.addAction((String)actionArray.get(i));
	    	        	}
	    	        	for(int j=0; j< paramArray.length(); j++){
	    	        		String paramName = (String)paramArray.get(j);
	    	        		rule.addParam(paramName);
	    	        		// MESSAGE is a placeholder slot with no value list. Any other slot may
	    	        		// list groups of strings, and Rule.addParamValues appends every group
	    	        		// to one list per slot, so a value found later maps to that merged
	    	        		// list's first entry.
	    	        		if(!"MESSAGE".equals(paramName) && obj.has(paramName)){
		    	        		JSONArray nameAndListArray = (JSONArray)obj.get(paramName);
		    	        		for(int k=0; k< nameAndListArray.length(); k++){
		    	        			JSONArray valuesArray = (JSONArray)nameAndListArray.get(k);
		    	        			ArrayList<String> valueList = new ArrayList<String>();
		    	        			for(int m=0; m< valuesArray.length(); m++){
		    	        				valueList.add(valuesArray.getString(m));
		    	        			}
		    	        			rule.addParamValues(paramName, valueList);
		    	        		}
	    	        		}
	    	        	}
	    	        	// addRule also merges each slot's value list into the matcher's param
	    	        	// items, which feed the param grammar.
	    	        	addRule(rule);
	    	        }
	    	        
	    	        // Each custom key is a slot name mapped to synonym groups. A member of a group
	    	        // resolves to the group's first string, and the group is also added to that
	    	        // slot's param values.
	    	        if (json.has("custom")){ 
		    	        JSONObject jo = json.getJSONObject("custom");
		    	        Iterator keys = jo.keys();
		    	        while(keys.hasNext()){
		    	        	String key = (String)keys.next();	    	        	
		    	        		JSONArray alternatives = jo.getJSONArray(key);
		    	        		for(int i=0; i< alternatives.length(); i++){
		    	        			JSONArray valuesArray = (JSONArray)alternatives.get(i);
		    	        			ArrayList<String> valueList = new ArrayList<String>();
		    	        			for(int m=0; m< valuesArray.length(); m++){
		    	        				valueList.add(valuesArray.getString(m));
		    	        			}
		    	        			ruleSet.addAlternatives(key, valueList);
		    	        		}
		    	        	}
	    	        }
	    	        
	    	        // Both grammars are rebuilt only after the whole load succeeds; an exception
	    	        // above skips them.
	    	        buildGrammar();
	    			buildParamGrammar();
	    		}else {
	    			throw new Exception("grammar has error");
	    		}
            }
        }
        catch(Exception e) {
        	LogUtil.d("Grammar", "grammar file error :" + e.getMessage());
        }
    }
	/**
	 * The rule's slots are MESSAGE then Setting, in that order, so the template receives the
	 * rebuilt text and the setting value in those positions.
	 */
	public void addSetting(String name, String protocol, ArrayList values) {
		Rule rule = new Rule(name);
		rule.protocol = protocol;
		rule.addParam("MESSAGE");
		rule.addParam("Setting");
		rule.addParamValues("Setting", values);
        ruleSet.addRule(rule);
    }
	/**
	 * Words go to the slot's ValueSet, where each maps to itself, and to the slot's param item, so
	 * they enter the param grammar.
	 */
	public void addValues(String slotName, List values) {
		ruleSet.addValues(slotName, values);
	}
	/**
	 * The word is normalized first, so raw text may be passed; the result is true only when the
	 * slot has a ValueSet giving a non-empty lookup.
	 */
	public boolean containsEntry(String slotName, String word) {
		return ruleSet.matches(slotName, TextUtil.normalize(word));
	}
	/**
	 * Online text carries no tags, so a slot is filled only when the whole normalized text equals
	 * one of its values. For example, text "tv" fills slot Device if Device's values contain "tv",
	 * and that text is the slot's only value.
	 */
	public List match(String raw){
		ArrayList results = new ArrayList();
		HashMap paramResults = new HashMap();
		RecognizeResult rr = new RecognizeResult();
		rr.text = raw;
		String text = TextUtil.normalize(raw);
		if(text == null) text = "";
		// The inner loop stops at the first equal value, so each slot's list holds at most one
		// entry.
		java.util.Iterator it = ruleSet.getParams().items.iterator();
		while(it.hasNext()){
			GrammarItem item = (GrammarItem)it.next();
			ArrayList list = new ArrayList();
			for(Object objVal : item.values){
				String val = (String)objVal;
				if(text.equals(val)){
					list.add(text);
					break;
				}
			}
			if(list.size() > 0){
				paramResults.put(item.name, list);
			}
		}		

		//TODO 目前没有判断动作，所以action传空字符串
		ruleSet.match("", paramResults, text, rr.results);

		// rr.results now holds one Sentence for each rule without actions whose slots are exactly
		// the found slots; each build() may yield several strings.
		for(Object objSentence : rr.results){
            Sentence sentence = (Sentence)objSentence;
            results.addAll(sentence.build());
		}
		return results;
	}
	/**
	 * Clears item values and lists, then the matcher, so load() can be called again without old
	 * entries.
	 */
	public void clearAll(){
		mainItems.clear();
		tagItems.clear();
		actionItems.clear();
		reset();
	}
	public String buildGrammar(){
		// {0} receives the main alternation inside the "<s>" ... "</s>" wrapper, {1} and {2}
		// receive the tag and action rule blocks, and {3} receives an empty string.
		String g = DataTool.formatString("#JSGF V1.0 utf-8 cn;\ngrammar main;\npublic <main> =( \"<s>\" (\n{0}\n) \"</s>\");\n\n{1}\n\n{2}\n\n{3}\n\n", this.mainItems.toAlternation(), this.tagItems.toText(), this.actionItems.toText(), "");
		saveGrammar(g);
		return g;
	}
	/**
	 * Works like parseOnlineResult: the first string from parse(), or "".
	 */
	public String parseOfflineResult(String raw){
		List results = parse(raw);
		if(results != null && results.size() > 0){
			return (String)(results.get(0));
		}else{
			return "";
		}
	}
	/**
	 * The param grammar is each slot's grammar text joined by newlines; slots whose entries render
	 * empty are left out.
	 */
	public String buildParamGrammar(){
		String pg = ruleSet.toJsgf();
		saveParamGrammar(pg);
		return pg;
	}
	public List parse(String raw){
		ArrayList results = new ArrayList();
		HashMap paramResults = new HashMap();
		RecognizeResult rr = new RecognizeResult();
		rr.text = raw;
		// Blank input returns an empty list before any splitting.
		if(raw.equals("") || raw.trim().equals("")) return results;
		raw = raw.replaceAll("<sil>", "");
		String[] strAll = raw.split("\n");
		String text = raw;
		// With two or more lines, all lines but the last form the tagged text; a single line
		// serves as both text and score source. For example, "a\nb\n-3.2" gives text "a\nb" and
		// score line "-3.2".
		if(strAll != null && strAll.length >= 2){
			text = strAll[0];
			for (int i = 1; i < strAll.length - 1; i++)
			{
				text = text + "\n";
				text = text + strAll[i];
			}
			// the last line holds the recognition score
			raw = strAll[strAll.length - 1];
		}
		raw = TextUtil.extractScore(raw);
		// An unparsable score falls back to -99999.9999, which the threshold below rejects.
		double score = -99999.9999;
		try
		{
			score=Double.parseDouble(raw);
		}
		catch (NumberFormatException e)
		{
			score = -99999.9999;
		}
		rr.score = score;
		// For example, a score of -7.5 passes, while -8.1 returns an empty list.
		if (rr.score < -8)
		{
			return results;
		}
		// The first action item whose open tag appears in the text decides the action, so
		// actionItems order settles ties. With none found the action stays "", and only rules
		// without actions can match.
		String action = "";
		Iterator it = actionItems.items.iterator();
		while(it.hasNext()){
			GrammarItem item = (GrammarItem)it.next();
			String openTag = item.openTag();
			if(text.contains(openTag)){
				action = item.name;
				break;
			}
		}
		// markedText starts as the tagged text; each found slot value is swapped for "<slot>" so
		// Sentence.build can put the mapped value there later.
		String markedText = text;
		it = ruleSet.getParams().items.iterator();
		while(it.hasNext()){
			GrammarItem item = (GrammarItem)it.next();
			String openTag = item.openTag();
			String closeTag = item.closeTag();
			// Only the first open tag per slot is read. The close tag must follow it with at least
			// one character between, so an empty span is skipped.
			int iOpenTag = text.indexOf(openTag);
			if(iOpenTag >= 0){
				iOpenTag += openTag.length();
				int iCloseTag = text.indexOf(closeTag, iOpenTag);
				if(iCloseTag > iOpenTag){
					ArrayList list = new ArrayList();
					String val = text.substring(iOpenTag, iCloseTag);
					if(val == null) val = "";
					if(val.equals("") == false){
						String key = DataTool.formatString("<{0}>", item.name);
						// Removes literal "<name>" occurrences, then replaces the value with
						// "<name>" so build() can substitute it. Both are literal replaces.
						markedText = markedText.replace(key, "").replace(val, key);
						// split drops trailing empty strings, so the else branch runs only when
						// val is nothing but line breaks; otherwise each non-empty converted line
						// becomes one slot value.
						String[] valLines = val.split("\n");
						if(valLines != null && valLines.length > 0){
							for(String valLine : valLines){
								if(valLine == null) valLine = "";
								String valText = TextUtil.toParamValue(item.name, valLine.trim());
								if(valText != null && !valText.equals("")){
									list.add(valText);
								}
							}
						}else{
							String valText = TextUtil.toParamValue(item.name, val.trim());
							list.add(valText);
						}
						if(list.size() > 0){
							paramResults.put(item.name, list);
						}
					}
				}
			}
			
		}		
		
		// Unlike match(), this passes markedText, so MESSAGE positions receive the text with
		// values replaced by slot marks.
		ruleSet.match(action, paramResults, markedText, rr.results);
		for(Object objSentence : rr.results){
            Sentence sentence = (Sentence)objSentence;
            results.addAll(sentence.build());
		}
		return results;
	}
}
