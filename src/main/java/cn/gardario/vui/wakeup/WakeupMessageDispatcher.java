/*
 * Runs on the handler's thread and turns relay messages into WakeupCallback calls: 1 to 3 for
 * recording start, stop and error, 10 for a recognized command, and 11 to 13 for errors. Error
 * messages 3, 12 and 13 call stopRecognition before reporting, and that call only acts while
 * running is true.
 */
package cn.gardario.vui.wakeup;

import android.os.Message;

import cn.gardario.common.util.LogUtil;

class WakeupMessageDispatcher implements MessageListener {
	final WakeupRecognizer owner;

	WakeupMessageDispatcher(WakeupRecognizer recognizer) {
		this.owner = recognizer;
	}

	private void notifyError(int errorType) {
		if (owner.callback != null) {
			LogUtil.d("WakeUpRecognizer", "onWakeUpError = "+ WakeupErrors.createError(errorType));
			owner.callback.onError(WakeupErrors.createError(errorType));
		}
	}

	@Override
	public void dispatch(Message msg) {
		switch (msg.what) {
		case 1: // recording started
			if (owner.callback != null) {
				LogUtil.d("WakeUpRecognizer", "onWakeUpRecordingStart");
				owner.callback.onRecordingStart();
			}
			break;
		case 2: // recording stopped
			// Capture is asked to stop and recognition to finish after draining the queue, so
			// audio already queued is still recognized.
			if (owner.captureThread != null) {
                owner.captureThread.requestStop();
            }
            if (owner.recognitionThread != null) {
                owner.recognitionThread.finishRecognition();
            }
			if (owner.callback != null) {
				LogUtil.d("WakeUpRecognizer", "onWakeUpRecordingStop");
				owner.callback.onRecordingStop();
			}
			break;
		case 3: // recording error
			owner.stopRecognition();
			notifyError(-1002);
			break;
		case 10: // wakeup command recognized
			if (owner.callback != null) {
				String result = (String) msg.obj;
				LogUtil.d("WakeUpRecognizer", "onWakeUpSuccess = " + result);
				owner.callback.onResult(result);
			}
			break;
		case 11:
			notifyError(-1007);
			break;
		case 12: // recognition error with code in obj
			owner.stopRecognition();
			// obj is the Integer boxed by RecognitionResultRelay, e.g. -1005 when the engine fails
			// to start.
			notifyError((Integer) msg.obj);
			break;
		case 13:
			owner.stopRecognition();
			notifyError(-1006);
			break;
		default:
			break;
		}
	}
}
