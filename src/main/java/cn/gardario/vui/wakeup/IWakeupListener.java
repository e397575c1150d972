package cn.gardario.vui.wakeup;

import cn.gardario.common.util.ErrorUtil;

/**
 * Wakeup events for the caller of the wakeup operate.
 */
public interface IWakeupListener {
	public void onInitDone();

	public void onStart();

	public void onStop();

	public void onSuccess(String command);

	/**
	 * Failures arrive as an ErrorUtil, not a bare int code.
	 */
	public void onError(ErrorUtil error);
}
