/*
 * Callbacks for engine start, recording start and stop, recognized commands and errors, invoked by
 * WakeupRecognizer and its dispatcher.
 */
package cn.gardario.vui.wakeup;

import cn.gardario.common.util.ErrorUtil;

public interface WakeupCallback {
	public void onWakeupStart();

	public void onError(ErrorUtil error);

	public void onResult(String result);

	public void onRecordingStart();

	public void onRecordingStop();
}
