package cn.gardario.asr;

import android.content.Context;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The online engine. A session streams 16-bit PCM, either recorded here (startRecord, with the
 * VAD) or handed in (restartRecognition + onAudioData), as one chunked POST to
 * http://host:port{servicePath} of the AsrConfig; the answer's body is the recognised text.
 * Events reach the UscRecognizerCallback on the thread that built this object: onPartialStatus
 * ends each session with 0 or an error code, onEngineStatus ends each user data upload.
 */
public class UscRecognizer extends MessageHandlerBase
{
	private static final int ERROR_NETWORK = -10001;
	private static final int ERROR_SERVER = -20001;

	private AsrConfig params = new AsrConfig();
	private UscRecognizerCallback listener;
	private String userTag = "";
	/**
	 * Read timeout of every request, including the wait for a session's text.
	 */
	private int timeout = 30 * 1000;
	private int volume = 0;
	private String resultText = "";
	/**
	 * The current session; restart replaces it, and cancelRecognition leaves it null.
	 */
	private Session session;

	public UscRecognizer(Context context)
	{
	}

	public void setResultListener(UscRecognizerCallback listener)
	{
		this.listener = listener;
	}

	public void setUserTag(String tag)
	{
		userTag = tag;
	}

	public AsrConfig getParams()
	{
		return params;
	}

	public void setVadTimeouts(int headLimit, int tailLimit)
	{
		params.headTimeout = headLimit;
		params.tailTimeout = tailLimit;
	}

	public void setVadEnabled(boolean yes)
	{
		params.enableVad = yes;
	}

	public void setTimeout(int ms)
	{
		timeout = ms;
	}

	public int getVolume()
	{
		return volume;
	}

	public String getResultText()
	{
		return resultText;
	}

	public void startRecord()
	{
		restart();
		session.recorder = new RecordingThread();
		session.recorder.setListener(session);
		session.recorder.setVadTimeouts(params.headTimeout, params.tailTimeout);
		session.recorder.setVadEnabled(params.enableVad);
		session.start();
		session.recorder.start();
	}

	public void restartRecognition()
	{
		restart();
		session.start();
		postMessage(MSG_START);
	}

	/**
	 * Makes the new session; the caller starts it once its recorder, if any, is set, so that a
	 * session that fails at once still stops its recording.
	 */
	private void restart()
	{
		cancelRecognition();
		resultText = "";
		session = new Session();
	}

	public void onAudioData(boolean vad, byte[] data, int offset, int length)
	{
		// Local copy: cancelRecognition may null the field between the check and the call.
		Session session = this.session;
		if (session != null)
			session.onAudioData(vad, data, offset, length);
	}

	/**
	 * Ends the audio; the session then waits for the text of what it has sent.
	 */
	public void stopRecognition()
	{
		Session session = this.session;
		if (session == null)
			return;

		// With a recorder, the end marker comes later from onRecordingEnd, so the chunks still
		// buffered get sent first.
		if (session.recorder != null)
			session.recorder.requestStop();
		else
			session.end();
	}

	public void cancelRecognition()
	{
		if (session != null)
			session.cancel();
		session = null;
	}

	/**
	 * Posts the lists as a JSON object (key: list of words) to {servicePath}/userdata, on the
	 * calling thread.
	 */
	public void uploadUserData(Map userData)
	{
		// Stays 0 on success; a non-200 answer gives ERROR_SERVER, any exception ERROR_NETWORK.
		int code = 0;

		try
		{
			JSONObject json = new JSONObject();
			// Each value must be a Collection; anything else throws and is reported as
			// ERROR_NETWORK.
			for (Object key : userData.keySet())
				json.put(String.valueOf(key), new JSONArray((Collection)userData.get(key)));

			HttpURLConnection conn = open(params.servicePath + "/userdata");
			OutputStream out = conn.getOutputStream();
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				code = ERROR_SERVER;
			conn.disconnect();
		}
		catch (Exception ex)
		{
			AsrLogger.error("uploadUserData: " + ex);
			code = ERROR_NETWORK;
		}

		// Posted on success and on failure alike, so every upload ends with onEngineStatus.
		postMessageWithData(MSG_ENGINE_MODE, code);
	}

	private HttpURLConnection open(String path) throws IOException
	{
		params.resolveHost();
		// The port is kept as a short; it is read back unsigned.
		URL url = new URL("http://" + params.getHost() + ":" + (params.getPort() & 0xffff) + path
				+ "?appkey=" + URLEncoder.encode(userTag, "UTF-8") + "&domain=" + params.currentDomain
				+ "&rate=" + params.sampleRate);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setConnectTimeout(params.connectTimeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		return conn;
	}

	@Override
	protected void onFlagChanged(boolean started)
	{
		if (listener != null)
			listener.onRecognizerStart();
	}

	@Override
	protected void onTimeout()
	{
		if (listener != null)
			listener.onVADTimeout();
	}

	@Override
	protected void onStop()
	{
		if (listener != null)
		{
			listener.prependSilence();
			listener.onSessionEnd();
		}
	}

	@Override
	protected void onRequest(RecognizerResult result)
	{
		resultText = result.text;
		if (listener != null)
			listener.onResult(result.text, result.isFinal);
	}

	@Override
	protected void onVolume(int volume)
	{
		if (listener != null)
			listener.onUpdateVolume(volume);
	}

	@Override
	protected void onStarted()
	{
		if (listener != null)
			listener.notifyStart();
	}

	@Override
	protected void onEngineMode(int status)
	{
		if (listener != null)
			listener.onEngineStatus(status);
	}

	@Override
	protected void onStatus(int status)
	{
		if (listener != null)
			listener.onPartialStatus(status);
	}

	// This engine sends no other messages.
	@Override
	protected void onFinish()
	{
	}

	@Override
	protected void onEnd()
	{
	}

	@Override
	protected void onPrepare()
	{
	}

	@Override
	protected void onSignal()
	{
	}

	@Override
	protected void handleOtherMessage(Message message)
	{
	}

	/**
	 * One recognition: a thread streaming the queued chunks, and the recording's listener when
	 * this engine records. An empty chunk ends the audio.
	 */
	private class Session extends Thread implements RecordingListener
	{
		/**
		 * Holds byte[] chunks; an empty array marks the end of the audio.
		 */
		private BlockingQueue queue = new LinkedBlockingQueue();
		RecordingThread recorder;
		private volatile boolean cancelled = false;
		private volatile int error = 0;

		void end()
		{
			// Can be called more than once; run stops at the first empty chunk and ignores the
			// rest.
			queue.add(new byte[0]);
		}

		void cancel()
		{
			// Set before the recorder is released, so callbacks raised while stopping post
			// nothing.
			cancelled = true;
			if (recorder != null)
				recorder.stopAndRelease();
			end();
		}

		private void post(int id, Object data)
		{
			// After cancel nothing from this session reaches the listener, not even its final
			// status.
			if (!cancelled)
				postMessageWithData(id, data);
		}

		@Override
		public void onRecordingState(boolean ok)
		{
			if (ok)
				post(MSG_FLAG, true);
			else
				onRecordingError(-61001);
		}

		@Override
		public void onRecordingEnd()
		{
			end();
			post(MSG_STOP, null);
		}

		@Override
		public void onRecordingError()
		{
			onRecordingError(-61002);
		}

		private void onRecordingError(int code)
		{
			// Set before end(), so run, which reads error once the queue ends, sees it.
			error = code;
			end();
		}

		@Override
		public void onAudioData(boolean vad, byte[] data, int offset, int length)
		{
			// The copy is what gets queued, so later changes to data do not alter what is sent.
			byte[] chunk = new byte[length];
			System.arraycopy(data, offset, chunk, 0, length);
			// Empty chunks stay out of the queue, where they would end the audio; the listener
			// still gets them.
			if (length > 0)
				queue.add(chunk);
			UscRecognizerCallback listener = UscRecognizer.this.listener;
			if (listener != null)
				listener.cacheAudioData(vad, chunk, 0, length);
		}

		/**
		 * End of speech: the recording stops and the listener hears it as it hears the timeout.
		 */
		@Override
		public void onStop()
		{
			recorder.requestStop();
			post(MSG_TIMEOUT, null);
		}

		@Override
		public void onVolumeUpdate(int volume)
		{
			UscRecognizer.this.volume = volume;
			post(MSG_VOLUME, volume);
		}

		@Override
		public void onVadTimeout()
		{
			post(MSG_TIMEOUT, null);
		}

		@Override
		public void run()
		{
			int code = 0;
			String text = null;

			try
			{
				HttpURLConnection conn = open(params.servicePath);
				// Chunk size 0 means the default; the body streams without a known length.
				conn.setChunkedStreamingMode(0);
				OutputStream out = conn.getOutputStream();
				// take blocks until the next chunk arrives.
				for (byte[] chunk = (byte[])queue.take(); chunk.length > 0; chunk = (byte[])queue.take())
					out.write(chunk);
				out.close();

				// A recording error wins over the HTTP answer; a cancelled session does not read
				// the text.
				if (error != 0)
					code = error;
				else if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					code = ERROR_SERVER;
				else if (!cancelled)
					text = read(conn.getInputStream());
				conn.disconnect();
			}
			catch (Exception ex)
			{
				AsrLogger.error("UscRecognizer: " + ex);
				// An exception after a recording error still reports the recording error.
				code = error != 0 ? error : ERROR_NETWORK;
				if (recorder != null)
					recorder.requestStop();
			}

			// The text goes out before the status, so the listener has it when status 0 arrives.
			if (text != null)
				post(MSG_REQUEST, new RecognizerResult(text, true));
			post(MSG_STATUS, code);
		}
	}

	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		in.close();
		// The body is decoded as UTF-8 and trimmed.
		return new String(out.toByteArray(), "UTF-8").trim();
	}
}
