package cn.gardario.vui.recognizer.session;

/**
 * Subclasses poll stopped and cancelled; both are volatile so another thread can set them.
 */
abstract class CancelableThread extends Thread {

	private boolean paused = false;
	
	/** the thread stop flag */
	protected volatile boolean stopped = false;
	
	/** the thread cancel flag */
	protected volatile boolean cancelled = false;

	public void cancel() {
		cancelled = true;
	}
}
