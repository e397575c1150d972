/*
 * Gates Android logging behind static switches that all start false, so nothing is printed until a
 * caller turns one on; the one-argument forms use a fixed default tag.
 */
package cn.gardario.analytics.util;

import android.util.Log;

public class LogUtil2 {
	static public boolean stackTraceEnabled = false;
	static public boolean verboseEnabled = false;
	static public boolean errorEnabled = false;

	public static void printStackTrace(Exception e) {
		if (stackTraceEnabled)
			e.printStackTrace();
	}

	public static void verbose(String verbose) {
		verbose("USC-LOG", verbose);
	}

	public static void verbose(String tag, String verbose) {
		if (verboseEnabled) {
			Log.v(tag, verbose);
		}
	}

	public static void error(String error) {
		error("USC-LOG", error);
	}

	public static void error(String tag, String error) {
		if (errorEnabled) {
			Log.e(tag, error);
		}
	}
}
