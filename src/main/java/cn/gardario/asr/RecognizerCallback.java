package cn.gardario.asr;

/**
 * Outcome of a recognition thread: partial and final results, the engine's end of speech
 * (onIdle), its maximum time (onSpeechTimeout), an error, and onReady after the final result.
 */
public abstract interface RecognizerCallback
{
	public abstract void onResult(String result, boolean isFinal);

	public abstract void onError(int error);

	/**
	 * FixRecognizer treats onIdle like the VAD's head timeout and posts the same message.
	 */
	public abstract void onIdle();

	public abstract void onSpeechTimeout();

	public abstract void onReady();
}
