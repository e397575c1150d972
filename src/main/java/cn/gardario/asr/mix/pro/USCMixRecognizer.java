/*
 * A mix recognizer that registers one USCRecognizerListener both as the mix listener and as its
 * own. Local result strings are parsed into alternatives and a score before they are delivered.
 * Recording stop is passed on after the base handling, and user data upload codes become USCError
 * values. The option and user data setters only delegate to the superclass.
 */
package cn.gardario.asr.mix.pro;

import android.content.Context;

import cn.gardario.asr.mix.BaseMixRecognizer;

import java.util.Map;

public class USCMixRecognizer extends BaseMixRecognizer {

	public USCMixRecognizer(Context context, String tag) {
		super(context, tag);
	}

	@Override
	public Object getOption(int id) {
		return super.getOption(id);
	}

	@Override
	public boolean setOption(int id, Object value) {
		return super.setOption(id, value);
	}

	public void setListener(USCRecognizerListener listener) {
		super.setListener(listener);
		userListener = listener;
	}

	@Override
	public int setUserData(String type, String utf8String) {
		return super.setUserData(type, utf8String);
	}

	@Override
	public int setUserData(String utf8String) {
		return super.setUserData(utf8String);
	}

	@Override
	public void setNetUserData(Map userdata) {
		super.setNetUserData(userdata);
	}

	private USCRecognizerListener userListener;

	@Override
	protected void onFixResultText(String result, boolean isLast) {
		if (userListener == null)
			return;
		if (fixResult.parseAlternatives(result))
			userListener.onFixResult(fixResult.alternatives, fixResult.score);
	}

	@Override
    protected void onRecordingStopped() {
        // The base call comes first, so the online engine is told to stop before the listener
        // hears of it.
        super.onRecordingStopped();
        if (userListener != null)
            userListener.onRecordingStop();
    }

	@Override
    protected void onUserDataUploaded(int code) {
        if (userListener != null)
            userListener.onUploadUserData(errors.toUscError(code));
    }

}
