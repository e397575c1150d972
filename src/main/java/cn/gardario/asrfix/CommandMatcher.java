/*
 * Turns recognized command text into a numeric command id plus any leftover text. Each entry of
 * the fixed command table is split on tabs into an id, a pattern and, for some entries, a prefix
 * to strip. Rules are built in table order, and matchCommand returns the first rule whose pattern
 * matches at the start of the text, so earlier entries win when patterns overlap.
 */
package cn.gardario.asrfix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.gardario.asr.AsrLogger;

public class CommandMatcher {

	public List rules;
	
	public static final int SEARCH_COMMAND_ID = 23;

	private static final String EMPTY_TEXT = "";
	/**
	 * Entries with two tab-separated fields yield only an id. Entries with a third field also keep
	 * the text left after that prefix is stripped, as entry 23 does for SEARCH_COMMAND_ID.
	 */
	private static String []COMMAND_LINES = new String[]{
		"0\t<" + "没有匹配指令>",
		"1\t" + "(关[闭]?电视机)|(关机)$",
		"2\t" + "(调大|调高|增大|增加|加大)音量$",
		"3\t" + "(调小|调低|减小|减低|降低)音量$",
		"4\t" + "(静音|关[闭]?声音)$",
		"5\t" + "(取消|关闭)静音$",
		"6\t" + "确定$",
		"7\t" + "取消$",
		"8\t" + "返回$",
		"9\t" + "((打开)?菜单)$",
		"10\t" + "((打开)?设置)$",
		"11\t" + "(打开|开启|切换到)3D$",
		"12\t" + "关[闭]?3D$",
	
		"13\t" + "(打开.*)\t(打开)",
		"14\t" + "(关闭|退出).*\t(关闭|退出)",
		"15\t" + "(卸载|删除).*\t(卸载|删除)",
	
		"16\t" + "播放$",
		"17\t" + "暂停$",
		"18\t" + "停止$",
		"19\t" + "快进$",
		"20\t" + "快退$",
		"21\t" + "上一首$",
		"22\t" + "下一首$",
		"23\t" + "(搜[索]?|查找|查询|检索).*\t(搜[索]?|查找|查询|检索)",
		"24\t" + "(下一(台|节目|频道))|(频道增加)",
		"25\t" + "(上一(台|节目|频道))|(频道减少)",

		"26\t" + "(屏显|屏幕信息)$",
		"27\t" + "(回到|返回)?首页$",
		"28\t" + "(回到|返回)?应用桌面$",
		"29\t" + "(回到|返回)?网络直播(桌面)?$",
		"30\t" + "(回到|返回)?信号源(桌面)?$",
		"31\t" + "(切到)?电脑(输入)?$",
		"32\t" + "(切到)?电视(输入)?$",
		"33\t" + "(切到)?HDMI(输入)?$",
		"34\t" + "(切到)?视频(输入)?$",
		"35\t" + "回看$",
		"36\t" + "今天天气怎么样$",
		"37\t" + "(今天星期几)|(今天几号)|(今天日期是多少)$",
		"38\t" + "(现在几点了)|(现在什么时间)$",
		"39\t" + "你是谁$",
	
		"40\t" + "(什么是超级电视)|(介绍一下超级电视)$",
		"41\t" + "(重启)|(重新启动)$",
	};
	
	public 	CommandMatcher() {

		rules = new ArrayList();
		
		for (String cmdline : COMMAND_LINES) {
			
			String[] keys = cmdline.split("\t");
			
			if (keys.length == 2) {
				CommandRule rule = new CommandRule(this, parseId(keys[0]), keys[1]);
				rules.add(rule);
			} else if (keys.length == 3) {
				CommandRule rule = new CommandRule(this, parseId(keys[0]), keys[1], keys[2]);
				rules.add(rule);
			} else {
				// Lines with any other number of fields are logged and skipped.
				AsrLogger.e("CommandTextToKey", "keyLines error: " +  cmdline);
			}
			
		}
	}
	
	/**
	 * A non-numeric id becomes 0, the same id that a no-match result carries.
	 */
	private static int parseId(String str) {
		int id = 0;
		try {
			id = Integer.parseInt(str);
		} catch (Exception e) {			
		}
		return id;
	}
	
	public final static String NO_MATCH_MEDIA = "(无匹配影片)";
	public final static String NO_MATCH = "(无匹配)";


	public CommandResult matchCommand(String command) {
				
		CommandResult result = new CommandResult(this);
		result.id = 0;

		// Empty input returns id 0 with text left null, while NO_MATCH returns id 0 with empty
		// text.
		if (EMPTY_TEXT.equals(command)) {
			return result;
		}

		result.text = EMPTY_TEXT;

		if (NO_MATCH.equals(command)) {
			return result;
		}
		
		AsrLogger.command("CommandToId.toId::" + command);
		
		Iterator iter = rules.iterator();
		while(iter.hasNext()) {
			CommandRule rule = (CommandRule) iter.next();
			// When no rule matches, the result keeps id 0 and empty text.
			if (rule.matches(command)) {
				result.id = rule.id;
				result.text = rule.stripMatched(command);
				break;
			}
		}
		return result;
	}
}
