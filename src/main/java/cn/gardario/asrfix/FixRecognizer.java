package cn.gardario.asrfix;

import android.os.Handler;
import android.os.Message;

import cn.gardario.asr.AsrLogger;
import cn.gardario.asr.MessageListener;
import cn.gardario.asr.RecognizerBase;
import cn.gardario.asr.RecognizerCallback;
import cn.gardario.asr.RecognizerResult;
import cn.gardario.asr.RecordingListener;
import cn.gardario.asr.RecordingThread;

/**
 * The local engine's session: a RecordingThread (with the VAD) feeds a FixRecognitionThread, and
 * the events of both travel as messages to RecognitionMessageHandler on the thread that built
 * this object. With fix disabled it only records, for the online engine.
 */
public class FixRecognizer implements RecordingListener, RecognizerCallback {
	FixRecognitionListener listener;
	FixRecognitionThread recognitionThread;
	boolean partialEnabled = false;
	private RecordingThread recordingThread;
	private JniAsrFix asrFix;
	private boolean fixEnabled = true;
	private boolean finished = true;
	private int headTimeout = RecognizerBase.DEFAULT_TIMEOUT_MS;
	private int tailTimeout = RecognizerBase.SHORT_TIMEOUT_MS;
	private MessageListener messageListener = new RecognitionMessageHandler(this);
	/**
	 * Handler() binds to the looper of the constructing thread, which must have one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			messageListener.onMessage(msg);
		}
	};

	FixRecognizer(JniAsrFix asrFix) {
		this.asrFix = asrFix;
	}

	void log(String text) {
		AsrLogger.debug("FixRecognizer::" + text);
	}

	private void post(int what, Object obj) {
		handler.obtainMessage(what, obj).sendToTarget();
	}

	public void setFixEnabled(boolean enabled) {
		fixEnabled = enabled;
	}

	void setVadTimeouts(int headLimit, int tailLimit) {
		headTimeout = headLimit;
		tailTimeout = tailLimit;
	}

	/**
	 * An engine without a model ends the session with -63502 while the recording still runs.
	 */
	void start(String grammar) {
		// The previous session is torn down first, so its threads stop feeding this object.
		stopRecording();
		abortRecognition();
		// Opens finishRecognition for this session.
		finished = false;
		if (fixEnabled && asrFix.isInitialized()) {
			recognitionThread = new FixRecognitionThread(asrFix, grammar);
			recognitionThread.setPartialEnabled(partialEnabled);
			recognitionThread.setListener(this);
			recognitionThread.start();
		} else if (fixEnabled) {
			post(13, ErrorCodeMapper.ERROR_LOCAL_UNINIT);
		}
		recordingThread = new RecordingThread();
		recordingThread.setListener(this);
		recordingThread.setVadTimeouts(headTimeout, tailTimeout);
		// The VAD is always on here; UscRecognizer makes it optional.
		recordingThread.setVadEnabled(true);
		recordingThread.start();
	}

	public void stop() {
		if (recordingThread != null)
			recordingThread.requestStop();
	}

	/**
	 * Drops the session's pending events and results; a running session reports onCancel.
	 */
	public void cancel() {
		// Pending messages are dropped before message 14 is posted, so the cancel notice survives.
		handler.removeCallbacksAndMessages(null);
		if (recordingThread != null || recognitionThread != null)
			post(14, null);
		stopRecording();
		abortRecognition();
		// Later finishRecognition calls for this session do nothing.
		finished = true;
	}

	void stopRecording() {
		if (recordingThread != null) {
			recordingThread.stopAndRelease();
			recordingThread = null;
		}
	}

	void abortRecognition() {
		if (recognitionThread != null) {
			recognitionThread.detachListener();
			recognitionThread = null;
		}
	}

	void handleRecordingStop() {
		if (recordingThread != null)
			recordingThread.requestStop();
		if (recognitionThread != null)
			recognitionThread.requestStop();
	}

	void doRecordingStartData() {
		log("recording start data");
	}

	/**
	 * Ends the session once: 0 as the end of recognition, anything else as an error, after which
	 * the recognition thread is asked to stop.
	 */
	void finishRecognition(int code) {
		if (finished)
			return;
		finished = true;
		// On success the thread is left to finish by itself.
		if (code != 0 && recognitionThread != null)
			recognitionThread.requestStop();
		if (listener != null) {
			if (code == 0)
				listener.onRecognitionEnd();
			else
				listener.onError(code);
		}
	}

	@Override
	public void onRecordingState(boolean ok) {
		post(1, ok);
	}

	@Override
	public void onRecordingEnd() {
		post(2, null);
	}

	@Override
	public void onRecordingError() {
		post(3, null);
	}

	@Override
	public void onAudioData(boolean vad, byte[] data, int offset, int length) {
		// The thread and the listener get the same copy, independent of data.
		byte[] chunk = new byte[length];
		System.arraycopy(data, offset, chunk, 0, length);
		// Local copy: start and cancel may replace or null the field meanwhile.
		FixRecognitionThread thread = recognitionThread;
		if (thread != null)
			thread.addAudio(chunk);
		FixRecognitionListener listener = this.listener;
		if (listener != null)
			listener.onAudioData(vad, chunk, 0, length);
	}

	/**
	 * End of speech: the recording stops, and with it the session; the listener hears of it.
	 */
	@Override
	public void onStop() {
		// Only a request; the recording's end arrives later as message 2.
		stop();
		post(5, null);
	}

	@Override
	public void onVolumeUpdate(int volume) {
		post(22, volume);
	}

	@Override
	public void onVadTimeout() {
		post(21, null);
	}

	@Override
	public void onResult(String result, boolean isFinal) {
		post(11, new RecognizerResult(result, isFinal));
	}

	@Override
	public void onError(int error) {
		post(13, error);
	}

	@Override
	public void onIdle() {
		post(21, null);
	}

	@Override
	public void onSpeechTimeout() {
		post(23, null);
	}

	@Override
	public void onReady() {
		post(12, null);
	}
}
