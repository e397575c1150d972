package cn.gardario.vui.recognizer;

import cn.gardario.vui.callback.VuiCallback;
import cn.gardario.vui.callback.VuiMarker;

/**
 * Update operate, handed out only while the update switch is ON: runs the update check, downloads
 * the file the check found and installs it.
 */
class UpdateOperateImpl implements VuiMarker{
	
	final RecognizerTalk recognizerTalk;

	UpdateOperateImpl(RecognizerTalk talk)
	{
		super();
		recognizerTalk = talk;
	}

	@Override
	public void setUpdateListener(Object listener) {
		// The cast throws ClassCastException unless the listener is a VuiCallback; download errors
		// go to this listener.
		recognizerTalk.mUpdateListener = (VuiCallback) listener;
	}

	@Override
	public void update() {
		recognizerTalk.mCommonUpdateCenter.update();
	}

	@Override
	public void download() {
		// The url comes from the last update check; without one there is nothing to download.
		if (recognizerTalk.mUpdateUrl.equals("")) {
			// With no listener set, a missing url is dropped without any report.
			if (recognizerTalk.mUpdateListener != null)
				recognizerTalk.mUpdateListener.onError(recognizerTalk
						.getErrorUtil(RecognizerTalk.UPDATE_ERROR_NO_SERVER_FILE_URL));
		} else {
			recognizerTalk.mCommonDownloadCenter.setUrl(recognizerTalk.mUpdateUrl);
			recognizerTalk.mCommonDownloadCenter.start();
		}
	}

	@Override
	public void install() {
		recognizerTalk.installUpdateApk();
	}

}
