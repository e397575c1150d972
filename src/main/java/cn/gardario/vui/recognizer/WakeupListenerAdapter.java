/*
 * Receives wake-up engine callbacks and forwards them to mWakeupListener. It also updates
 * RecognizerTalk's wake-up flags: mWakeupInitDone, mWakeUpIsStart and mWakeUpIsStopping.
 * WakeupOperateImpl reads these flags to guard its calls. When recording stops and needAutoStart
 * is set, it starts a talk with the stored auto-start parameters.
 */
package cn.gardario.vui.recognizer;

import cn.gardario.common.util.ErrorUtil;
import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.wakeup.WakeupCallback;

class WakeupListenerAdapter implements WakeupCallback {
	
	final RecognizerTalk recognizerTalk;

	
	WakeupListenerAdapter(RecognizerTalk talk)
	{
		super();
		recognizerTalk = talk;
	}

	@Override
	public void onWakeupStart() {
		LogUtil.d("RecognizerTalk", "onWakeUpInitDone");
		// This flag lets WakeupOperateImpl.setWakeupListener replay onInitDone to a listener set
		// after init.
		recognizerTalk.mWakeupInitDone = true;
		if (recognizerTalk.mWakeupListener != null) {
			recognizerTalk.mWakeupListener.onInitDone();
		}
	}

	@Override
	public void onError(ErrorUtil error) {
		LogUtil.d("RecognizerTalk", "onWakeUpError");
		if (recognizerTalk.mWakeupListener != null) {
			recognizerTalk.mWakeupListener.onError(error);
		}
		// Clearing the flag after an error lets startWakeup try again.
		recognizerTalk.mWakeUpIsStart = false;
	}

	@Override
	public void onResult(String result) {
		LogUtil.d("RecognizerTalk", "onWakeUpSuccess");
		if (recognizerTalk.mWakeupListener != null) {
			recognizerTalk.mWakeupListener.onSuccess(result);
		}
	}

	@Override
	public void onRecordingStart() {
		LogUtil.d("RecognizerTalk", "onWakeUpRecordingStart");
		if (recognizerTalk.mWakeupListener != null) {
			recognizerTalk.mWakeupListener.onStart();
		}
		recognizerTalk.mWakeUpIsStart = true;
	}

	@Override
	public void onRecordingStop() {
		LogUtil.d("RecognizerTalk", "onWakeUpRecordingStop");
		
		// Ends the stop that stopWakeup marked.
		recognizerTalk.mWakeUpIsStopping = false;
		
		if (recognizerTalk.mWakeupListener != null) {
			recognizerTalk.mWakeupListener.onStop();
		}
		// Cleared after the listener runs, so during onStop the flag still reads true.
		recognizerTalk.mWakeUpIsStart = false;
		
		// needAutoStart is not reset here; only the parameters are cleared after the start, so a
		// later auto-start uses empty strings.
		if (recognizerTalk.needAutoStart) {
			LogUtil.d("RecognizerTalk", "Wakeup Stoped, Auto Start Talk");
			recognizerTalk.start(recognizerTalk.autoStart_type, recognizerTalk.autoStart_lat,
					recognizerTalk.autoStart_lng, recognizerTalk.autoStart_city);
			recognizerTalk.autoStart_type = "";
			recognizerTalk.autoStart_lat = "";
			recognizerTalk.autoStart_lng = "";
			recognizerTalk.autoStart_city = "";
		}
	}

}
