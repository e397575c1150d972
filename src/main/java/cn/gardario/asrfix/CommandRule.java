/*
 * One compiled command table entry: its pattern is anchored to the start of the text, and an
 * optional strip pattern removes the leading match to leave the command's argument.
 */
package cn.gardario.asrfix;

import java.util.regex.Pattern;

class CommandRule {
	
	final CommandMatcher owner;
	int id;
	Pattern pattern;
	Pattern stripPattern;
	
	public CommandRule(final CommandMatcher owner, int id, String patternStr) {
		this.owner = owner;
		this.id = id;
		pattern = Pattern.compile("^(?:" + patternStr + ")");
	}
	
	public CommandRule(final CommandMatcher owner, int id, String patternStr, String removePattern) {
		this.owner = owner;
		this.id = id;
		pattern = Pattern.compile("^(?:" + patternStr + ")");
		stripPattern =  Pattern.compile("^" + removePattern);
	}
	
	
	public boolean matches(String command) {
		return pattern.matcher(command).find();
	}
	
	public String stripMatched(String command) {
		if (stripPattern == null) {
			// Rules without a strip pattern leave no argument text.
			return "";
		} else {
			// The pattern is anchored with ^, so replaceAll removes only a match at the start.
			return stripPattern.matcher(command).replaceAll("");
		}
	}
	
}
