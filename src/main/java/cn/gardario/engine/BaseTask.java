/*
 * Thread base whose stop and finish requests only set volatile flags that subclasses must poll.
 */
package cn.gardario.engine;

abstract class BaseTask extends Thread {
	protected volatile boolean stopped = false;
	protected volatile boolean finished = false;

	private boolean initialized = false;

	public void stopTask() {
		stopped = true;
	}

	public void finish() {
		finished = true;
	}
}
