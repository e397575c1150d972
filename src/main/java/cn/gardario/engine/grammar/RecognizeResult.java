/*
 * Carries recognizer text, its score, and the Sentences that GrammarMatcher.match fills.
 */
package cn.gardario.engine.grammar;

import java.util.ArrayList;

public class RecognizeResult {
	public String text;
	public double score;
	public ArrayList results;

	public RecognizeResult(){
		text = "";
		score = -99999.9999;
		results = new ArrayList();
	}
}
