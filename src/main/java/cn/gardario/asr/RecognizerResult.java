/*
 * One piece of recognised text, with whether it is final.
 */
package cn.gardario.asr;

public class RecognizerResult
{
	public String text;
	public boolean isFinal;

	public RecognizerResult(String text, boolean isFinal)
	{
		this.text = text;
		this.isFinal = isFinal;
	}
}
