/*
 * Writes info and debug messages to the Android log under the "USC" tag, both at info level, only
 * while the inherited enabled flag is set.
 */
package cn.gardario.asrfix;

import android.util.Log;
import cn.gardario.asr.AsrLogger;

public class UscLogger extends AsrLogger {

	public static void logInfo(String logMsg) {
		if (enabled) {
            Log.i("USC", logMsg);
        }
	}

    public static void logDebug(String logMsg) {
        if (enabled) {
            Log.i("USC", logMsg);
        }
    }

}
