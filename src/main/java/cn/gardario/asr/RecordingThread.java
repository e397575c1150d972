/*
 * Captures 16-bit mono PCM from the default audio source on its own thread and hands each read
 * block to a VAD built with the listener. Set the timeouts, VAD flag and listener before start(),
 * because run copies them into the VAD once. The loop ends when requestStop sets the volatile
 * flag, when stopAndRelease clears the listener, or when a read returns no data. The AudioRecord
 * and VAD are then released, and a failure is reported through onRecordingError if a listener
 * remains.
 */
package cn.gardario.asr;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class RecordingThread extends Thread
{
	public static final int DEFAULT_SAMPLE_RATE = 16000;
	private static final int MAX_FRAME_BYTES = 2400;
	private static int sampleRate = DEFAULT_SAMPLE_RATE;
	private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Starting buffer size for AudioRecord; the static block raises it to the device minimum when
	 * that is larger.
	 */
	private static int bufferSize = 19200;
	private volatile boolean stopRequested = false;
	private RecordingListener listener = null;
	private int headTimeout = RecognizerBase.DEFAULT_TIMEOUT_MS;
	private int tailTimeout = RecognizerBase.SHORT_TIMEOUT_MS;
	private boolean vadEnabled = false;
	private AudioRecord audioRecord = null;
	static
	{
		// getMinBufferSize returns a negative error code on failure, which is below 19200 and so
		// leaves the default in place.
		int minBufSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

		if (bufferSize < minBufSize)
			bufferSize = minBufSize;
	}

	private void log(String text)
	{
		AsrLogger.debug("RecordingThread::" + text);
	}

	private boolean startRecording()
	{
		boolean ok = false;
		log("new AudioRecord");
		RecordingListener listener = this.listener;
		// If the record object does not reach STATE_INITIALIZED, nothing is started and the
		// listener is told false.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate, channelConfig, audioFormat, bufferSize);
		if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
		{
			audioRecord.startRecording();
			log("startRecording");
			listener = this.listener;
			if (listener != null)
				listener.onRecordingState(true);
			ok = true;
		}
		else
		{
			listener = this.listener;
			if (listener != null)
				listener.onRecordingState(false);
		}

		return ok;
	}

	public void requestStop()
	{
		AsrLogger.debug("recording is asked to stop");
		stopRequested = true;
	}

	public void setVadTimeouts(int headLimit, int tailLimit)
	{
		headTimeout = headLimit;
		tailTimeout = tailLimit;
	}

	public void setListener(RecordingListener listener)
	{
		this.listener = listener;
	}

	public void setVadEnabled(boolean yes)
	{
		vadEnabled = yes;
	}

	public void stopAndRelease()
	{
		requestStop();
		// Clearing the listener both ends the loop and suppresses any later onRecordingEnd or
		// onRecordingError.
		listener = null;
	}

	public boolean isRecording()
	{
		return (listener != null) && (!stopRequested);
	}

	public void waitForEnd()
	{
		stopAndRelease();

		if (isAlive())
			try 
		{
				// Waits at most 39 seconds; after a timeout it returns while the thread may still
				// be running.
				join(39000L);
				log("waitEnd()");
		}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
	}

	@Override
	public void run()
	{
		boolean error = false;
		RecordingListener listener = this.listener;
		// The VAD keeps the listener captured at start, even if stopAndRelease later clears the
		// field.
		VAD vad = new VAD(sampleRate, listener);
		vad.setTimeouts(headTimeout, tailTimeout);
		vad.setEnabled(vadEnabled);
		try
		{
			if (startRecording())
			{
				// 1200 bytes hold 600 16-bit samples, 37.5 ms of audio at 16 kHz.
				byte[] buf = new byte[1200];

				// The listener field is cleared by stopAndRelease()
				while ((!stopRequested) && (this.listener != null))
				{
					int size = audioRecord.read(buf, 0, buf.length);
					log("audioRecord.read");

					// read returns 0 or a negative error code on failure; either one ends the loop
					// and flags an error.
					if (size <= 0)
					{
						error = true;
						break;
					}

					// Only the bytes read go to the VAD.
					vad.process(buf, 0, size);
				}

				// Flushes the VAD after a stop or a failed read; an exception skips this and goes
				// straight to cleanup.
				vad.finish();
				listener = this.listener;
				if (listener != null)
					listener.onRecordingEnd();

				AsrLogger.debug("recording stopped");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			error = true;
		}
		finally
		{
			// stop is called only when initialized, but release runs regardless, so a record that
			// failed to initialize is still freed.
			if ((audioRecord != null) && (audioRecord.getState() == AudioRecord.STATE_INITIALIZED))
				audioRecord.stop();

			if (audioRecord != null)
			{
				audioRecord.release();
				audioRecord = null;
			}

			vad.release();
		}

		// Reported after cleanup, and only if stopAndRelease has not cleared the listener.
		if (error)
		{
			listener = this.listener;
			if (listener != null)
				listener.onRecordingError();
		}
	}
}
