/*
 * Receives text messages or an error object from an engine.
 */
package cn.gardario.engine;

import cn.gardario.common.util.ErrorUtil;

public interface MessageListener {
	
	public abstract void onMessage(String text);

	public abstract void onError(ErrorUtil error);
}
