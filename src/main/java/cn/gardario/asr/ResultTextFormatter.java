/*
 * Turns raw recognizer tokens into display text. Markup and whitespace are removed, pause markers
 * become full-width commas, and a question mark or full stop is appended.
 */
package cn.gardario.asr;

import java.util.regex.Pattern;

public class ResultTextFormatter
{
	public static String cleanRawText(String text)
	{
		Pattern p1 = Pattern.compile("<s>|<unk>|\\s+");
		Pattern p2 = Pattern.compile("(</s>)+|<SIL>");
		// E.g. "<s>你好</s></s>世界" becomes "你好，世界", because a run of </s> collapses into one comma.
		return p2.matcher(p1.matcher(text).replaceAll("")).replaceAll("，");
	}

	public static String formatSentence(String text)
	{
		Pattern p1 = Pattern.compile("(^，)|(，$)");
		// Question when the text ends in 吗 or 呢, or starts with 请问, 为什么, 为啥 or 怎么.
		Pattern p2 = Pattern.compile("([吗呢]$)|(^((请问)|(为(什么|啥))|(怎么)))");

		text = cleanRawText(text);
		text = p1.matcher(text).replaceAll("");

		// Text left empty gets no punctuation appended.
		if ("".equals(text))
			return text;

		if (p2.matcher(text).find())
		{
			text = text + "？";
		}
		else
		{
			text = text + "。";
		}

		return text;
	}
}
