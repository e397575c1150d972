package cn.gardario.engine.grammar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers of the grammar: building grammar text and reading recognised text back.
 */
public class TextUtil {
	/**
	 * A trailing number with an optional minus and decimals; "score -12.5 " gives "-12.5".
	 */
	private static final Pattern SCORE = Pattern.compile("(-?\\d+(\\.\\d+)?)\\s*$");
	// param name + "\t" + normalized entry -> the value the entry was built from
	private static HashMap entries = new HashMap();

	public static synchronized void reset() {
		// Clears the mappings of every param name, not just one.
		entries.clear();
	}

	/** Drops tags, blanks and punctuation; null stays null. */
	public static String normalize(String text) {
		if (text == null) return null;
		// "<a>Hello, World</a>" gives "HelloWorld".
		return text.replaceAll("<[^<>]*>", "").replaceAll("[\\s\\p{P}]", "");
	}

	/** The trailing number of a line, or "" when it has none. */
	public static String extractScore(String line) {
		if (line == null) return "";
		Matcher m = SCORE.matcher(line.trim());
		return m.find() ? m.group(1) : "";
	}

	/** The value a recognised entry of a param stands for; "" for an empty line. */
	public static synchronized String toParamValue(String name, String text) {
		String entry = normalize(text);
		if (entry == null || entry.equals("")) return "";
		// Text that was never registered comes back as given, not normalized.
		Object value = entries.get(name + "\t" + entry);
		return value != null ? (String) value : text;
	}

	/** One grammar entry per distinct value, each ending with its own newline. */
	public static synchronized List toParamEntries(String name, ArrayList values) {
		ArrayList list = new ArrayList();
		for (Object obj : values) {
			String entry = normalize(String.valueOf(obj));
			// Values that normalize alike keep the first one's mapping; blanks are skipped.
			if (entry == null || entry.equals("") || list.contains(entry + "\n")) continue;
			entries.put(name + "\t" + entry, String.valueOf(obj));
			list.add(entry + "\n");
		}
		return list;
	}

	public static String join(List list, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) sb.append(sep);
			sb.append(String.valueOf(list.get(i)));
		}
		return sb.toString();
	}

	/** Joins the non-empty values as grammar alternatives. */
	public static String joinAlternatives(ArrayList values, String sep) {
		ArrayList list = new ArrayList();
		for (Object obj : values) {
			// Nulls and blank values are dropped, the rest are trimmed.
			if (obj != null && !String.valueOf(obj).trim().equals("")) list.add(String.valueOf(obj).trim());
		}
		return join(list, sep);
	}
}
