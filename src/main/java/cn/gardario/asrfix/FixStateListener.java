/*
 * Callback that takes a flag saying whether recognition is running.
 */
package cn.gardario.asrfix;

public interface FixStateListener {
	public void onStateChanged(boolean isRecognizing);
}
