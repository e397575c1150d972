package cn.gardario.asrfix;

import android.content.Context;

import cn.gardario.asr.AsrLogger;
import cn.gardario.asr.BasicRecognizerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The local grammar engine. The model is loaded from the app's files folder; setUserData compiles
 * the grammar used by the next start. Subclasses hear the session through the protected hooks.
 */
public class FixRecognizerBase {
	private static final int OPTION_PARTIAL_RESULT = 3;
	/**
	 * Option ids accepted by setOption; getOption answers only the second.
	 */
	private static final int OPTION_RECORDING_DATA = 10;

	public FixRecognizer fixEngine;
	public ErrorCodeMapper errors = new ErrorCodeMapper();
	public RecognitionResult fixResult = new RecognitionResult();
	private JniAsrFix asrFix = new JniAsrFix();
	private BasicRecognizerListener baseListener;
	private Context context;
	private String grammar = "";
	private String jsgf = "";
	private boolean recordingDataEnabled = false;
	private List recordingData = new ArrayList();

	public FixRecognizerBase(Context context, String userTag) {
		this.context = context;
		// Grammar.parse reads the tags, so the alternatives keep them.
		fixResult.stripTags = false;
		fixEngine = new FixRecognizer(asrFix);
		fixEngine.listener = new ListenerForwarder(this);
	}

	public static String getVersion() {
		return VersionInfo.VERSION;
	}

	public boolean loadModel() {
		return asrFix.initialize(context.getFilesDir().getAbsolutePath(), (short) 0) == JniAsrFix.RESULT_OK;
	}

	public void release() {
		fixEngine.cancel();
		asrFix.releaseResources();
	}

	public void setVADTimeout(int headVadMs, int tailVadMs) {
		fixEngine.setVadTimeouts(headVadMs, tailVadMs);
	}

	protected void setBaseListener(BasicRecognizerListener listener) {
		baseListener = listener;
	}

	/**
	 * Option 10 gives the chunks of the last recording while recording data is enabled.
	 */
	public Object getOption(int id) {
		// Returns the live list; start replaces it, so a held reference keeps the earlier
		// recording's chunks.
		if (id == OPTION_RECORDING_DATA && recordingDataEnabled)
			return recordingData;
		return null;
	}

	public boolean setOption(int id, Object value) {
		if (id == OPTION_PARTIAL_RESULT) {
			// value must be a non-null Boolean, or the unboxing cast throws.
			fixEngine.partialEnabled = (Boolean) value;
			return true;
		} else if (id == OPTION_RECORDING_DATA) {
			recordingDataEnabled = (Boolean) value;
			return true;
		}
		return false;
	}

	private String grammarPath() {
		return new File(context.getFilesDir(), "grammar.dat").getAbsolutePath();
	}

	/**
	 * Compiles the JSGF grammar with the slot data ("<Name>\nvalue\n...</Name>") into the grammar
	 * of the next start; 0 on success.
	 */
	public int setUserData(String jsgf, String data) {
		long compiler = JniAsrFix.initUserDataCompiler(context.getFilesDir().getAbsolutePath());
		// A 0 handle means the compiler could not start.
		if (compiler == 0)
			return -1;
		int ret = JniAsrFix.buildUserData(compiler, jsgf, data, grammarPath());
		// The compiler is destroyed whatever the build returned.
		JniAsrFix.destroyUserDataCompiler(compiler);
		// grammar and jsgf change only on success, so a failed compile leaves the previous ones in
		// use.
		if (ret == 0) {
			this.jsgf = jsgf;
			grammar = grammarPath();
		}
		return ret;
	}

	/**
	 * Compiles a grammar that needs no slot data.
	 */
	public int setUserData(String jsgf) {
		int ret = JniAsrFix.compileDecodeNet(jsgf, grammarPath());
		if (ret == 0) {
			this.jsgf = jsgf;
			grammar = grammarPath();
		}
		return ret;
	}

	/**
	 * Compiles the last grammar again with the given slot lists (name to list of values).
	 */
	public int applyUserData(Map user) {
		// {"Name": ["a", "b"]} gives "<Name>\na\nb\n</Name>\n".
		String data = "";
		Iterator it = user.keySet().iterator();
		while (it.hasNext()) {
			Object name = it.next();
			data += "<" + name + ">\n";
			for (Object value : (List) user.get(name))
				data += value + "\n";
			data += "</" + name + ">\n";
		}
		// Uses the jsgf of the last successful setUserData, which is "" before any.
		return setUserData(jsgf, data);
	}

	public void start() {
		// A new list per start, so option 10 holds only the latest recording.
		recordingData = new ArrayList();
		fixEngine.start(grammar);
	}

	public void stop() {
		fixEngine.stop();
	}

	public void cancel() {
		fixEngine.cancel();
	}

	/**
	 * Audio handed in rather than recorded.
	 */
	public void writePcmData(byte data[], int offset, int length) {
		// Handed-in audio is always marked as speech.
		fixEngine.onAudioData(true, data, offset, length);
	}

	protected void onRecognizerStarted() {
		if (baseListener != null)
			baseListener.onRecognizerStart();
	}

	protected void onFixEnded(int code) {
	}

	protected void onFixResultText(String result, boolean isLast) {
	}

	protected void onRecordingStopped() {
	}

	protected void onRecordingData(boolean vad, byte[] data, int offset, int length) {
	}

	void handleRecordingStart() {
		onRecognizerStarted();
	}

	void handleRecordingStop() {
		onRecordingStopped();
	}

	/**
	 * A cancelled session has stopped recording too.
	 */
	void handleCancel() {
		onRecordingStopped();
	}

	void handleError(int error) {
		onFixEnded(error);
	}

	void handleRecognitionEnd() {
		onFixEnded(0);
	}

	void handleResult(String result, boolean isLast) {
		onFixResultText(result, isLast);
	}

	void handleProgress(int progress) {
		AsrLogger.debug("progress " + progress);
	}

	void handleAudioData(boolean vad, byte[] data, int offset, int length) {
		if (recordingDataEnabled)
			recordingData.add(data);
		onRecordingData(vad, data, offset, length);
	}

	void handleVolumeUpdate(int volume) {
		if (baseListener != null)
			baseListener.onUpdateVolume(volume);
	}

	void handleVadTimeout() {
		if (baseListener != null)
			baseListener.onVADTimeout();
	}
}
