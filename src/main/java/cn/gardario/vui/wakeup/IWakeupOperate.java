/*
 * Declares starting and stopping wakeup and registering an untyped listener object.
 */
package cn.gardario.vui.wakeup;

public interface IWakeupOperate {
	
	public void startWakeup();
	
	public void stopWakeup();
	
	void setWakeupListener(Object listener);
}
