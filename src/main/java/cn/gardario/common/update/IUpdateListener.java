/*
 * Update check callbacks: the start, the result as text, or an error.
 */
package cn.gardario.common.update;

import cn.gardario.common.util.ErrorUtil;

public interface IUpdateListener {
	public void onUpdateStart();

	public void onResult(String result);

	public void onError(ErrorUtil error);
}
