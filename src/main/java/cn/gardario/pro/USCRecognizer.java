/*
 * Adapts the RecognizerBase session to the USCRecognizerListener callbacks. start and stop map to
 * beginSession and finishAudio, and three base hooks are forwarded, with their status codes turned
 * into USCError values by errors.toUscError.
 */
package cn.gardario.pro;

import android.content.Context;

import java.util.Map;

/**
 * The online engine alone: it records by itself and reports through USCRecognizerListener.
 */
public class USCRecognizer extends cn.gardario.asr.RecognizerBase {
	private USCRecognizerListener userListener;

	public USCRecognizer(Context context, String appKey) {
		super(context, appKey);
	}

	public void setListener(USCRecognizerListener listener) {
		// The listener is stored both in the base and here, because the hooks below call its
		// USC-specific methods.
		super.setListener(listener);
		userListener = listener;
	}

	public boolean setOption(int id, Object value) {
		// For option id 200 the value is cast to String and the engine's server parsing decides
		// the result; every other id goes to setParam.
		if (id == 200)
			return engine.getParams().parseServer((String) value);
		return setParam(id, value);
	}

	public void setUserData(Map userData) {
		engine.uploadUserData(userData);
	}

	public void start() {
		beginSession();
	}

	/**
	 * Ends the audio; the result of what was recorded still arrives.
	 */
	public void stop() {
		finishAudio();
	}

	@Override
	protected void onPartialStatus(int status) {
		if (userListener != null)
			userListener.onEnd(errors.toUscError(status));
	}

	@Override
	protected void onSessionEnd() {
		if (userListener != null)
			userListener.onRecordingStop(audioCache);
	}

	@Override
	protected void onEngineStatus(int status) {
		if (userListener != null)
			userListener.onUploadUserData(errors.toUscError(status));
	}
}
