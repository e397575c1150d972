package cn.gardario.asr;

public class AudioUtils
{
	/**
	 * Silence (16-bit PCM) to put before a recording of totalBytes so that it lasts at least one
	 * second; null when it already does.
	 */
	public static byte[] buildPrefix(int totalBytes, int channels, int sampleRate)
	{
		// Bytes per second: 16000 Hz mono gives 16000 * 1 * 2 = 32000.
		int second = sampleRate * channels * 2;

		if (totalBytes >= second)
			return null;

		return new byte[second - totalBytes];
	}
}
