/*
 * Declares how an engine reports lifecycle steps, JSON results, typed errors, events and state,
 * and how it asks the host for value and config strings with a fallback default.
 */
package cn.gardario.engine;

import cn.gardario.common.util.ErrorUtil;

/**
 * 引擎回调接口
 */
public interface ResultCallback {
	
	public void onStart();
	public void onCancel();
	public void onResult(String jsonResult);
	public void onErrorCode(int errorType,ErrorUtil error);
	public void onStop();
	public void onFinish();
	
	/**
	 * 获取键值
	 */
	public String getValue(String action, String defaultValue);
	
	/**
	 * 获取config
	 */
	public String getConfig(String action, String defaultValue);
	
	/**
	 * 引擎中的事件回调
	 */
	public void onEvent(int eventType, String label);
	
	/**
	 * 带错误码的事件回调
	 */
	public void onEventWithCode(int errorType, String label);
	/**
	 * 当前引擎的状态
	 */
	public void onState(int state);
}
