/*
 * Wake-up control over RecognizerTalk's mWakeUpRecognizer: it sets the listener and starts or
 * stops recognition, guarded by the flags that WakeupListenerAdapter maintains.
 */
package cn.gardario.vui.recognizer;

import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.wakeup.IWakeupListener;
import cn.gardario.vui.wakeup.IWakeupOperate;

class WakeupOperateImpl implements IWakeupOperate {
	
	final RecognizerTalk recognizerTalk;

	
	WakeupOperateImpl(RecognizerTalk talk)
	{
		super();
		recognizerTalk = talk;
	}

	@Override
	public void setWakeupListener(Object listener) {
		LogUtil.d("RecognizerTalk", "setWakeupListener");
		// Null and objects that are not IWakeupListener are ignored without error.
		if (listener != null && (listener instanceof IWakeupListener)) {
			recognizerTalk.mWakeupListener = (IWakeupListener) listener;
			// A listener set after init completes gets onInitDone at once, so it does not miss the
			// event.
			if (recognizerTalk.mWakeupInitDone) {
				recognizerTalk.mWakeupListener.onInitDone();
			}
		}
	}

	@Override
	public void startWakeup() {
		LogUtil.d("RecognizerTalk", "startWakeup");
		// Setting the flag before startRecognition makes a second call ignored until onError or
		// onRecordingStop clears it.
		if (recognizerTalk.mWakeUpRecognizer != null && !recognizerTalk.mWakeUpIsStart) {
			recognizerTalk.mWakeUpIsStart = true;
			recognizerTalk.mWakeUpRecognizer.startRecognition();
		}
	}

	@Override
	public void stopWakeup() {
		LogUtil.d("RecognizerTalk", "stopWakeup");
		// The stopping flag is set even when no recognizer exists; only onRecordingStop clears it.
		recognizerTalk.mWakeUpIsStopping = true;
		if (recognizerTalk.mWakeUpRecognizer != null) {
			recognizerTalk.mWakeUpRecognizer.stopRecognition();
		}
	}

}
