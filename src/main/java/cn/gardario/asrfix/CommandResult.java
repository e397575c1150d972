/*
 * Holds the command id and remaining text from one matchCommand call.
 */
package cn.gardario.asrfix;

public class CommandResult {
	
	public CommandResult(final CommandMatcher matcher){
		this.matcher = matcher;
	}
	
	final CommandMatcher matcher;
	public int id;
	public String text;
	
}
