package cn.gardario.pro;

import cn.gardario.asr.ResultListener;
import cn.gardario.common.USCError;

import java.util.List;

/**
 * Callbacks of the online engine; onRecordingStop hands over the recorded chunks when caching is
 * on.
 */
public interface USCRecognizerListener extends ResultListener {
	public void onEnd(USCError error);

	/**
	 * audio is the recognizer's audioCache list at the end of the session.
	 */
	public void onRecordingStop(List audio);

	public void onUploadUserData(USCError error);
}
