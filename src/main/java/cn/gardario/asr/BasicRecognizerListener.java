/*
 * Callbacks for a recognizer's start, each volume update and VAD timeout.
 */
package cn.gardario.asr;

public abstract interface BasicRecognizerListener
{
	public abstract void onRecognizerStart();

	public abstract void onUpdateVolume(int volume);

	public abstract void onVADTimeout();
}
