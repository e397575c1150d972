/*
 * Relays download-center callbacks to the update listener held in RecognizerTalk, logging each
 * one; when no update listener is set, the event is only logged.
 */
package cn.gardario.vui.recognizer;

import cn.gardario.common.download.IDownloadListener;
import cn.gardario.common.util.ErrorUtil;
import cn.gardario.common.util.LogUtil;

class DownloadListenerAdapter implements IDownloadListener {
	
	final RecognizerTalk recognizerTalk;

	
	DownloadListenerAdapter(RecognizerTalk talk)
	{
		super();
		recognizerTalk = talk;
	}

	@Override
	public void onDownloadComplete(String path) {
		LogUtil.d("RecognizerTalk", "onDownloadComplete:" + path);
		// Completion clears the download center's URL, so the next download needs
		// UpdateOperateImpl.download to set the URL again from mUpdateUrl.
		if (recognizerTalk.mCommonDownloadCenter != null)
			recognizerTalk.mCommonDownloadCenter.setUrl("");
		if (recognizerTalk.mUpdateListener != null)
			recognizerTalk.mUpdateListener.onDownloadComplete(path);
	}

	@Override
	public void onDownloadStart() {
		LogUtil.d("RecognizerTalk", "onDownloadStart");
		if (recognizerTalk.mUpdateListener != null)
			recognizerTalk.mUpdateListener.onDownloadStart();
	}

	@Override
	public void onError(ErrorUtil error) {
		// The error's code and message are read for the log before forwarding, so a null error
		// throws here.
		LogUtil.d("RecognizerTalk", "onError:" + error.code + ";" + error.message);
		if (recognizerTalk.mUpdateListener != null)
			recognizerTalk.mUpdateListener.onError(error);
	}

	@Override
	public void onProgress(long downloadedBytes, long totalBytes) {
		LogUtil.d("RecognizerTalk", "onProgress:" + downloadedBytes + ";" + totalBytes);
		// Byte counts are passed through unchanged to onDownloadProgress.
		if (recognizerTalk.mUpdateListener != null)
			recognizerTalk.mUpdateListener.onDownloadProgress(downloadedBytes, totalBytes);
	}

}
