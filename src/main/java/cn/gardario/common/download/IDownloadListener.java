/*
 * Download callbacks: the start, progress as downloaded and total counts, the finished file path,
 * or an error.
 */
package cn.gardario.common.download;

import cn.gardario.common.util.ErrorUtil;

public interface IDownloadListener {
	public void onDownloadStart();

	public void onProgress(long downloaded, long total);

	public void onDownloadComplete(String path);

	public void onError(ErrorUtil error);
}
