package cn.gardario.asr;

/**
 * Audio events of a recording: each chunk (vad is true once speech has begun), the end of speech,
 * the volume of each chunk and no speech within the head timeout.
 */
public abstract interface AudioListener
{
	/**
	 * Only the length bytes starting at offset belong to this chunk.
	 */
	public abstract void onAudioData(boolean vad, byte[] data, int offset, int length);

	public abstract void onStop();

	public abstract void onVolumeUpdate(int volume);

	public abstract void onVadTimeout();
}
