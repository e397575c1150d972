/*
 * Static wrappers over Android logging, each silent while enabled is false; most log under the tag
 * USC, and e() takes its own tag.
 */
package cn.gardario.asr;

import android.util.Log;

public class AsrLogger
{
	/**
	 * Shared by every method, so clearing it mutes all of them at once.
	 */
	public static boolean enabled = true;
	private static final String TAG = "USC";

	public static void debug(String msg)
	{
		if (enabled)
			Log.d(TAG, msg);
	}

	public static void info(String msg)
	{
		if (enabled)
			Log.i(TAG, msg);
	}

	public static void error(String msg)
	{
		if (enabled)
			Log.e(TAG, msg);
	}

	public static void e(String tag, String msg)
	{
		if (enabled)
			Log.e(tag, msg);
	}

	/**
	 * Logs a recognised command.
	 */
	public static void command(String msg)
	{
		if (enabled)
			Log.i(TAG, msg);
	}
}
