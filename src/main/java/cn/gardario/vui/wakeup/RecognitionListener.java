/*
 * Callback that reports either an integer error type or a result string.
 */
package cn.gardario.vui.wakeup;

public interface RecognitionListener {
	public void onError(int errorType);

	public void onResult(String result);
}
