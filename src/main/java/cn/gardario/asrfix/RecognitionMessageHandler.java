/*
 * Dispatches messages to the owning FixRecognizer by their what code. Recording and result events
 * go to its listener. Failures stop recording or abort, then end the session through
 * finishRecognition with a fixed error code. Each listener call is guarded by a null check, so
 * callbacks are dropped once the listener is cleared, but the stop and finish steps still run.
 */
package cn.gardario.asrfix;

import android.os.Message;
import cn.gardario.asr.AsrLogger;
import cn.gardario.asr.MessageListener;
import cn.gardario.asr.RecognizerResult;

class RecognitionMessageHandler implements MessageListener {
	final FixRecognizer owner;

	RecognitionMessageHandler(FixRecognizer recognizer) {
		this.owner = recognizer;
	}

	@Override
	public void onMessage(Message msg) {
        int errCode;
		switch (msg.what) {
		case 1:
			// msg.obj must be a Boolean. False means recording did not start, so the session is
			// finished with -61001.
			if ((Boolean)msg.obj) {
				if (this.owner.listener != null) {
                    AsrLogger.debug("msg onRecordingStart true");
                    this.owner.listener.onRecordingStart();
                }
			}
            else {
                AsrLogger.debug("msg onRecordingStart false");
                this.owner.stopRecording();
                errCode = -61001;
                this.owner.finishRecognition(errCode);
            }
			break;

		case 2:
            this.owner.handleRecordingStop();
            if (this.owner.listener != null) {
                AsrLogger.debug("msg onRecordingStop");
                this.owner.listener.onRecordingStop();
            }
			break;

		case 3:
            this.owner.stopRecording();
            // Finishes the session with -61002 after stopping the recorder.
            errCode = -61002;
            this.owner.finishRecognition(errCode);
			break;

		case 4:
            AsrLogger.debug("msg doRecordingStartData");
            this.owner.doRecordingStartData();
			break;

		case 5:
            // End of speech.
            if (this.owner.listener != null) {
                this.owner.listener.onStop();
            }
			break;

		case 11: {
                    if (this.owner.listener != null) {
                        // msg.obj must be a RecognizerResult, and its isFinal flag is passed on as
                        // isLast.
                        RecognizerResult result = (RecognizerResult)msg.obj;
                        this.owner.listener.onResult(result.text, result.isFinal);
                    }
                }
			break;

		case 12: {
                    this.owner.finishRecognition(0);
                }
			break;

		case 13: {
                    this.owner.abortRecognition();

                    // msg.obj must be an Integer. The recognizer is aborted before it is finished
                    // with that code.
                    errCode = (Integer)msg.obj;
                    this.owner.finishRecognition(errCode);
                }
			break;

		case 21: {
                    if (this.owner.listener != null) {
                        this.owner.listener.onVadTimeout();
                    }
                }
			break;

		case 22: {
                    if (this.owner.listener != null) {
                        // msg.obj must be an Integer volume level.
                        int volume = (Integer) msg.obj;
                        this.owner.listener.onVolumeUpdate(volume);
                    }
                }
			break;

		case 14: {
                    this.owner.log("recognizer cancel");
                    if (this.owner.listener != null) {
                        this.owner.listener.onCancel();
                    }
                }
			break;

		case 23: {
                    this.owner.stopRecording();
                    if (this.owner.recognitionThread != null) {
                        // Stopping the thread lets it drain queued audio. The session then ends
                        // with -6, the same value the thread treats as a speech timeout.
                        this.owner.recognitionThread.requestStop();
                    }
                    errCode = -6;
                    this.owner.finishRecognition(errCode);
                }
			break;

        case 15: {
                    // Aborts, then finishes the session with -62001.
                    this.owner.abortRecognition();
                    errCode = -62001;
                    this.owner.finishRecognition(errCode);
                }
            break;

        case 24: {
                    if (this.owner.listener != null) {
                        int progress = (Integer) msg.obj;
                    }
                }
            break;

		default:
			break;
		}
	}
}
