/*
 * Adapts the local recognizer base to a USCRecognizerListener: result strings are parsed into
 * alternatives and a score, end codes are converted by the error mapper, and the recording stop is
 * passed on, all to the listener set through setListener and dropped when none is set.
 */
package cn.gardario.asr.fix.pro;

import android.content.Context;

import cn.gardario.asrfix.FixRecognizerBase;

public class USCFixRecognizer extends FixRecognizerBase {

	public USCFixRecognizer(Context context, String tag) {
		super(context, tag);
	}

	public void setListener(USCRecognizerListener listener) {
		super.setBaseListener(listener);
		userListener = listener;
	}

	private USCRecognizerListener userListener;

	@Override
	protected void onFixResultText(String result, boolean isLast) {
		if (userListener != null && fixResult.parseAlternatives(result))
			userListener.onResult(fixResult.alternatives, fixResult.score);
	}

	@Override
	protected void onFixEnded(int code) {
		if (userListener != null)
			userListener.onEnd(errors.toUscErrorRawCode(code));
	}

	@Override
	protected void onRecordingStopped() {
		if (userListener != null)
			userListener.onRecordingStop();
	}

}
