/*
 * Wraps android.util.Log behind one static switch, enabled, which silences every level and stack
 * trace printing when it is false.
 */
package cn.gardario.common.util;

import android.util.Log;

public class LogUtil {
	static public boolean enabled = true;

	public static void d(String tag, String msg) {
		// String.valueOf makes a null message log as the text "null" rather than being passed on
		// as null.
		if (enabled) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (enabled) Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (enabled) Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (enabled) Log.e(tag, String.valueOf(msg));
	}

	public static void printStackTrace(Exception e) {
		if (enabled) e.printStackTrace();
	}
}
