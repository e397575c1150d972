/*
 * Engine-side callbacks added to ResultListener for audio caching, silence prefixing, status and
 * session events; RecognizerForwarder implements them by forwarding to RecognizerBase.
 */
package cn.gardario.asr;

public abstract interface UscRecognizerCallback extends ResultListener
{
	public abstract void prependSilence();

	public abstract void onPartialStatus(int status);

	public abstract void cacheAudioData(boolean vad, byte[] data, int offset, int length);

	public abstract void onSessionEnd();

	public abstract void onEngineStatus(int type);

	public abstract void notifyStart();

	public abstract void onPrepare();
}
