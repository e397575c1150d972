/*
 * Basic recognizer callbacks plus each text result; last marks the final one.
 */
package cn.gardario.asr;

public abstract interface ResultListener extends BasicRecognizerListener
{
	public abstract void onResult(String result, boolean last);
}
