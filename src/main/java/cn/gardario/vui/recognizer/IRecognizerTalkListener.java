/*
 * Callback interface for the voice talk session: lifecycle events, recording start, volume
 * updates, the JSON result, a protocol string, errors and the start and end of user-data
 * compiling.
 */
package cn.gardario.vui.recognizer;

import cn.gardario.common.util.ErrorUtil;

public interface IRecognizerTalkListener {

	public abstract void onTalkStart();

	public abstract void onTalkStop();

	public abstract void onTalkCancel();

	public abstract void onTalkError(ErrorUtil error);

	public abstract void onTalkRecordingStart();

	public abstract void onVolumeUpdate(int volume);
	
	public abstract void onTalkResult(String json);
	
	public abstract void onTalkProtocal(String result);

	public abstract void onUserDataCompile();
	
	public abstract void onUserDataCompileDone();
}
