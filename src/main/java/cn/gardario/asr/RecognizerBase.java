/*
 * Wraps a UscRecognizer engine for callers. The constructor creates the engine and registers a
 * RecognizerForwarder, so engine events come back into the hooks here and go on to the
 * ResultListener set with setListener. Session control and tuning setters delegate to the engine.
 * With recording-data capture on, chunks from the engine collect in audioCache. beginSession
 * renews that list each session, and prependSilence can insert a leading block sized from it.
 */
package cn.gardario.asr;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RecognizerBase 
{
	public static final int DEFAULT_TIMEOUT_MS = 3000;
	public static final int SHORT_TIMEOUT_MS = 1000;
	public static final int SAMPLE_RATE_8K = 8000;
	public static final int SAMPLE_RATE_16K = 16000;
	protected static final int DEFAULT_RETRY_COUNT = 10;
	public static final int DEFAULT_BUFFER_COUNT = 20;
	public static final int DEFAULT_FRAME_COUNT = 20;

	protected static final int PARAM_VAD_ENABLED = 30;
	protected static final int PARAM_FILL_SILENCE = 40;
 
	protected ResultListener listener;
	/**
	 * Raw list of byte[] chunks; getOptionValue(20) hands out this same list object.
	 */
	protected List audioCache = new ArrayList();
	private boolean cacheAudio = false;
	protected Context context;
	protected RecognizerErrors errors = new RecognizerErrors();
	protected UscRecognizer engine;
	private boolean vadEnabled = true;
	private boolean fillSilence = true;
	/**
	 * Built during field initialization, before the constructor body, so it exists when the engine
	 * registers it.
	 */
	private UscRecognizerCallback callback = new RecognizerForwarder(this);

	protected void onPrepare()
	{
	}

	public void setSampleRate(int rate) 
	{
		engine.getParams().setSampleRate(rate);
	}

	public void setVADTimeout(int headLimit, int tailLimit)
	{
		engine.setVadTimeouts(headLimit, tailLimit);
	}

	protected void setListener(ResultListener listener) 
	{
		this.listener = listener;
	}

	protected void notifyResult(String result, boolean last) 
	{
		if (listener != null)
			listener.onResult(result, last);
	}

	public void setRecordingDataEnable(boolean enable) 
	{
		cacheAudio = enable;
	}

	protected void cacheAudioData(boolean vad, byte[] data, int offset, int length) 
	{    
		if (cacheAudio)
			audioCache.add(data);
	}

	// Audio is only fed here when the engine does not record by itself
	protected void feedAudio(byte[] data, int offset, int length) 
	{
		// Does nothing while vadEnabled is true; null data or a non-positive length is also
		// ignored.
		if ((vadEnabled) || (data == null) || (length <= 0))
			return;

		// The slice from offset is copied into a fresh array starting at 0, which is why the
		// engine call passes offset 0.
		byte[] copy = new byte[length];
		System.arraycopy(data, offset, copy, 0, length);

		engine.onAudioData(true, copy, 0, length);
	}

	protected boolean setParam(int id, Object value) 
	{
		if (id == PARAM_VAD_ENABLED)
			vadEnabled = (Boolean)value; else if (PARAM_FILL_SILENCE == id) {
				fillSilence = (Boolean)value;
			}

		return false;
	}

	public boolean setEngine(String type) 
	{
		if (!AsrConfig.getInstance().setDomain(type)) {
			AsrLogger.error("setEngine error: unkown param " + type);
			return false;
		}

		return true;
	}

	protected int getStatus() 
	{
		return engine.getVolume();
	}

	/**
	 * Id 17 gives the engine's result text, 20 the cached chunk list and PARAM_FILL_SILENCE (40)
	 * the flag; any other id returns null.
	 */
	public Object getOptionValue(int id) 
	{
		if (id == 17)
			return engine.getResultText();
		
		if (id == 20)
			return audioCache;
		
		if (PARAM_FILL_SILENCE == id)
			return Boolean.valueOf(fillSilence);
		
		return null;
	}

	protected void setEngineFlag(boolean enabled) 
	{
		engine.setVadEnabled(enabled);
	}

	public void setTimeout(int timeout) 
	{
		engine.setTimeout(timeout);
	}

	protected void beginSession() 
	{
		// With vadEnabled, the engine's startRecord is used; otherwise restartRecognition runs and
		// audio comes through feedAudio, which only accepts data in that mode.
		if (vadEnabled)
			engine.startRecord(); else
				engine.restartRecognition();

			// Runs in both branches despite the indentation; a new list is made so the previous
			// session's list, possibly already handed out, is left untouched.
			if (cacheAudio) {
				audioCache = new ArrayList();
			}
	}

	protected void onPartialStatus(int status) 
	{
	}

	protected void finishAudio() 
	{
		engine.stopRecognition();
	}

	protected void notifyVolume(int volume)
	{
		if (listener != null)
			listener.onUpdateVolume(volume);
	}

	public void cancel() 
	{
		engine.cancelRecognition();
	}
	
	protected void onEngineStatus(int status) {
	}

	protected void notifyVadTimeout()
	{
		if (listener != null)
			listener.onVADTimeout();
	}

	protected void prependSilence()
	{
		if ((cacheAudio) && (fillSilence))
		{
			int size = 0;

			// Sums the byte length of all cached chunks, e.g. chunks of 1200 and 800 bytes give
			// 2000.
			for (byte[] b: (List<byte[]>) audioCache)
				size += b.length;

			if (size > 0)
			{
				// The block is built from the total size and the 16 kHz rate, then inserted at
				// index 0 ahead of every cached chunk; a null result leaves the cache as it is.
				byte[] silence = AudioUtils.buildPrefix(size, 1, SAMPLE_RATE_16K);

				if (silence != null)
					audioCache.add(0, silence);
			}
		}
	}

	protected void onSessionEnd()
	{
	}

	public static String getVersion()
	{
		return VersionPrinter.VERSION;
	}
	
	protected void notifyStart() {
		if (listener != null)
			listener.onRecognizerStart();
	}
	
	public RecognizerBase(Context context, String domain)
	{
		this.context = context;
		engine = new UscRecognizer(context);
		engine.setResultListener(callback);

		// A null domain leaves the engine's user tag unset.
		if (domain != null)	
			engine.setUserTag(domain);
	}
	
	protected void notifyRecognizerStart() {
		if (listener != null)
			listener.onRecognizerStart();
	}
}
