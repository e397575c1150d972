/*
 * Static grammar output and data file paths, blank until loadGrammarConfig reads them from private
 * preferences.
 */
package cn.gardario.preference;

public class GrammarConfig {

	public static String grammarOutFile = "";
	public static String grammarDataFile = "";
	
	public static void loadGrammarConfig(){
		grammarOutFile = PrivatePreference.getValue("grammar_outfile", "");
		grammarDataFile = PrivatePreference.getValue("grammar_datafile", "");
	}
	
}
