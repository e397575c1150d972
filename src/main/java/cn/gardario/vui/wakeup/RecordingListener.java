/*
 * Callback told when recording starts, stops or fails, with no further data.
 */
package cn.gardario.vui.wakeup;

public interface RecordingListener {
	public void onRecordingStart();

	public void onRecordingStop();

	public void onRecordingError();
}
