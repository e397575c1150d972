/*
 * Turns recording thread events into the running flag and handler messages 1, 2 and 3, setting the
 * flag before each message is posted.
 */
package cn.gardario.vui.wakeup;

class RecordingEventRelay implements RecordingListener {
	final WakeupRecognizer owner;

	RecordingEventRelay(WakeupRecognizer recognizer) {
		this.owner = recognizer;
	}

	@Override
	public void onRecordingStart() {
		owner.running = true;
		owner.postEmptyMessage(1);
	}

	@Override
	public void onRecordingStop() {
		owner.running = false;
		owner.postEmptyMessage(2);
	}

	@Override
	public void onRecordingError() {
		owner.running = false;
		owner.postEmptyMessage(3);
	}
}
