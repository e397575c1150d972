/*
 * Adapts engine callbacks to a RecognizerBase by forwarding each method one-to-one to the matching
 * method on the given recognizer. Listener-facing events go through the notify methods, which drop
 * them when no listener is set; the rest reach overridable hooks.
 */
package cn.gardario.asr;

class RecognizerForwarder implements UscRecognizerCallback
{
	final RecognizerBase recognizer;

	RecognizerForwarder(RecognizerBase recognizer)
	{
		this.recognizer = recognizer;
	}

	@Override
	public void prependSilence()
	{
		recognizer.prependSilence();
	}

	@Override
	public void onPartialStatus(int status)
	{
		recognizer.onPartialStatus(status);
	}

	@Override
	public void onResult(String result, boolean last)
	{
		recognizer.notifyResult(result, last);
	}

	@Override
	public void cacheAudioData(boolean vad, byte[] data, int offset, int length) 
	{
		recognizer.cacheAudioData(vad, data, offset, length);
	}

	@Override
	public void onSessionEnd()
	{
		recognizer.onSessionEnd();
	}

	@Override
	public void onEngineStatus(int type)
	{
		recognizer.onEngineStatus(type);
	}

	@Override
	public void notifyStart()
	{
		// Both this and onRecognizerStart end in the listener's onRecognizerStart.
		recognizer.notifyStart();
	}

	@Override
	public void onPrepare()
	{
		recognizer.onPrepare();
	}

	@Override
	public void onRecognizerStart()
	{
		recognizer.notifyRecognizerStart();
	}

	@Override
	public void onUpdateVolume(int volume)
	{
		recognizer.notifyVolume(volume);
	}

	@Override
	public void onVADTimeout()
	{
		recognizer.notifyVadTimeout();
	}
}
