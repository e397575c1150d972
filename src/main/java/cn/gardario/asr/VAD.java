package cn.gardario.asr;

/**
 * Energy-based voice activity detection on 16-bit mono PCM. Each chunk is copied and passed on
 * with its volume; time is counted in audio, not wall-clock. With detection enabled it reports
 * onVadTimeout when no speech begins within the head timeout, and onStop when speech is followed
 * by the tail timeout of silence; each session reports one of the two at most.
 */
public class VAD
{
	/** Volume (dB above one unit of rms) from which a chunk counts as speech. */
	private static final int SPEECH_VOLUME = 50;

	private RecordingListener listener;
	private int sampleRate;
	private int headTimeout = RecognizerBase.DEFAULT_TIMEOUT_MS;
	private int tailTimeout = RecognizerBase.SHORT_TIMEOUT_MS;
	private boolean enabled = true;
	private boolean speaking = false;
	private boolean reported = false;
	private long silentBytes = 0;

	public VAD(int sampleRate, RecordingListener listener)
	{
		this.sampleRate = sampleRate;
		this.listener = listener;
	}

	public void setTimeouts(int headLimit, int tailLimit)
	{
		headTimeout = headLimit;
		tailTimeout = tailLimit;
	}

	public void setEnabled(boolean yes)
	{
		enabled = yes;
	}

	private static int volumeOf(byte[] data, int offset, int length)
	{
		double sum = 0;
		int samples = length / 2;

		for (int i = 0; i < samples; i++)
		{
			// Little-endian: bytes 0xFF, 0x7F give 32767; the high byte carries the sign.
			short s = (short)((data[offset + 2 * i] & 0xff) | (data[offset + 2 * i + 1] << 8));
			// At most 32768 * 32768 = 1073741824, which still fits in an int.
			sum += s * s;
		}

		// The +1 makes silence 0 dB; an rms of about 316 gives 50, the speech threshold.
		return samples == 0 ? 0 : (int)(20 * Math.log10(Math.sqrt(sum / samples) + 1));
	}

	public void process(byte[] data, int offset, int length)
	{
		RecordingListener listener = this.listener;
		// Empty chunks neither count as silence nor reach the listener.
		if ((listener == null) || (length <= 0))
			return;

		byte[] chunk = new byte[length];
		System.arraycopy(data, offset, chunk, 0, length);
		int volume = volumeOf(chunk, 0, length);

		// A loud chunk restarts the silence count; before any speech the count runs from the
		// start.
		if (volume >= SPEECH_VOLUME)
		{
			speaking = true;
			silentBytes = 0;
		}
		else
			silentBytes += length;

		// The chunk is delivered before any stop or timeout that it triggers.
		listener.onAudioData(speaking, chunk, 0, length);
		listener.onVolumeUpdate(volume);

		if (enabled && !reported)
		{
			// Assumes mono: at 16000 Hz, 16000 silent bytes are 500 ms.
			long silentMs = silentBytes * 1000 / (sampleRate * 2);

			if (!speaking && silentMs >= headTimeout)
			{
				reported = true;
				listener.onVadTimeout();
			}
			else if (speaking && silentMs >= tailTimeout)
			{
				reported = true;
				listener.onStop();
			}
		}
	}

	/**
	 * End of the recording: the volume falls back to 0.
	 */
	public void finish()
	{
		RecordingListener listener = this.listener;
		if (listener != null)
			listener.onVolumeUpdate(0);
	}

	public void release()
	{
		listener = null;
	}
}
