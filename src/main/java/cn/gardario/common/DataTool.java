package cn.gardario.common;

import java.util.ArrayList;
import java.util.List;

public class DataTool {

	/**
	 * Replaces every {n} with the n-th argument, literally (templates hold JSON braces).
	 */
	public static String formatString(String fmt, Object... args) {
		if (fmt == null) return "";
		String result = fmt;
		for (int i = 0; i < args.length; i++) {
			// Each {n} is replaced in turn: formatString("{\"a\":{0}}", 5) gives {"a":5}. Text an
			// argument brings in is also replaced when it holds {j} for a later j.
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}

	public static String formatString(String fmt, List args) {
		return formatString(fmt, args.toArray());
	}

	/**
	 * Cartesian product of the lists, one new list per combination, in slot order.
	 */
	public static ArrayList cartesianProduct(ArrayList lists) {
		ArrayList results = new ArrayList();
		// The single empty seed makes no lists give one empty combination; any empty list gives
		// none. [[a, b], [c]] gives [a, c], [b, c].
		results.add(new ArrayList());
		for (Object objList : lists) {
			ArrayList next = new ArrayList();
			for (Object objPrefix : results) {
				for (Object value : (List) objList) {
					ArrayList combination = new ArrayList((List) objPrefix);
					combination.add(value);
					next.add(combination);
				}
			}
			results = next;
		}
		return results;
	}
}
