/*
 * Receives either the final result text or an error tagged with a type.
 */
package cn.gardario.vui.recognizer.session;

import cn.gardario.common.util.ErrorUtil;

public interface ResultListener {
	
	public void onResult(String result);
	
	public void onError(int type,ErrorUtil error);
}
