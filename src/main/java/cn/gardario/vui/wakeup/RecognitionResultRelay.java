/*
 * Posts recognized commands as message 10 and error codes as message 12 to the owning
 * WakeupRecognizer, and asks capture to stop before posting an error.
 */
package cn.gardario.vui.wakeup;

class RecognitionResultRelay implements RecognitionListener {

	final WakeupRecognizer owner;

	RecognitionResultRelay(WakeupRecognizer recognizer) {
		this.owner = recognizer;
	}

	@Override
	public void onError(int errorType) {
		if (owner.captureThread != null) {
			owner.captureThread.requestStop();
		}
		owner.postMessage(12, Integer.valueOf(errorType));
	}

	@Override
	public void onResult(String result) {
		owner.postMessage(10, result);
	}
}
