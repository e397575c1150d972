/*
 * Mixed recognizer callbacks, adding local-engine alternatives with their score, the end of
 * recording and the outcome of a user data upload.
 */
package cn.gardario.asr.mix.pro;

import cn.gardario.asr.mix.MixRecognizerListener;
import cn.gardario.common.USCError;

import java.util.List;

public interface USCRecognizerListener extends MixRecognizerListener {
	public void onFixResult(List results, float score);

	public void onRecordingStop();

	public void onUploadUserData(USCError error);
}
