/*
 * Callbacks RecordingThread uses to report start success, normal end and failure.
 */
package cn.gardario.asr;

public abstract interface RecordingListener extends AudioListener
{
	public abstract void onRecordingState(boolean ok);

	public abstract void onRecordingEnd();

	public abstract void onRecordingError();
}
