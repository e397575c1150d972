package cn.gardario.asrfix;

/**
 * Forwards every listener callback to the matching handle method of the recognizer it was built
 * with.
 */
class ListenerForwarder implements FixRecognitionListener {
	final FixRecognizerBase recognizer;

	ListenerForwarder(FixRecognizerBase recognizer) {
		this.recognizer = recognizer;
	}

	@Override
	public void onRecordingStop() {
		this.recognizer.handleRecordingStop();
	}

	@Override
	public void onError(int error) {
		this.recognizer.handleError(error);
	}

	@Override
	public void onResult(String result, boolean isLast) {
		this.recognizer.handleResult(result, isLast);
	}

	@Override
	public void onAudioData(boolean isBegin, byte[] buffer, int offset, int length) {
		this.recognizer.handleAudioData(isBegin, buffer, offset, length);
	}

	/**
	 * The end of speech ends the session the way the no-speech timeout does.
	 */
	@Override
	public void onStop() {
		this.recognizer.handleVadTimeout();
	}

	@Override
	public void onCancel() {
		this.recognizer.handleCancel();
	}

	@Override
	public void onProgress(int progress) {
		this.recognizer.handleProgress(progress);
	}

	@Override
	public void onRecordingStart() {
		this.recognizer.handleRecordingStart();
	}

	@Override
	public void onRecognitionEnd() {
		this.recognizer.handleRecognitionEnd();
	}

	@Override
	public void onVolumeUpdate(int volume) {
		this.recognizer.handleVolumeUpdate(volume);
	}

	@Override
	public void onVadTimeout() {
		this.recognizer.handleVadTimeout();
	}
}
