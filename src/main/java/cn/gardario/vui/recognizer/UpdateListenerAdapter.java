/*
 * Interprets update-check replies and reports them to mUpdateListener. When rc is 0, it stores the
 * url in mUpdateUrl for UpdateOperateImpl.download and announces version and change text. Any
 * other rc becomes an error carrying the server's message. A reply that yields no JSON object
 * becomes UPDATE_SERVER_PROTOCAL_ERROR.
 */
package cn.gardario.vui.recognizer;

import cn.gardario.common.JsonTool;
import cn.gardario.common.update.IUpdateListener;
import cn.gardario.common.util.ErrorUtil;
import cn.gardario.common.util.LogUtil;

import org.json.JSONObject;

class UpdateListenerAdapter implements IUpdateListener {
	
	final RecognizerTalk recognizerTalk;
	

	
	UpdateListenerAdapter(RecognizerTalk talk)
	{
		super();
		recognizerTalk = talk;
	}

	@Override
	public void onError(ErrorUtil error) {
		LogUtil.d("RecognizerTalk", "onError:" + error.code + ";" + error.message);
		if (recognizerTalk.mUpdateListener != null) {
			recognizerTalk.mUpdateListener.onError(error);
		}
	}

	@Override
	public void onResult(String result) {
		LogUtil.d("RecognizerTalk", "onResult:" + result);
		JSONObject json = JsonTool.parseToJSONObject(result);
		if (json != null) {
			// A missing rc defaults to -1 and counts as failure; for example, {"message":"busy"}
			// yields ErrorUtil(-1, "busy").
			int rc = JsonTool.getJsonValue(json, "rc", -1);
			String updateVersion;
			String updateDesc;
			if (rc == 0) {
				updateVersion = JsonTool.getJsonValue(json, "version", "");
				updateDesc = JsonTool.getJsonValue(json, "change", "");
				// The url is stored even when no listener is set; a missing url stores "", which
				// download() reports as UPDATE_ERROR_NO_SERVER_FILE_URL.
				recognizerTalk.mUpdateUrl = JsonTool.getJsonValue(json,
						"url", "");
				
				if (recognizerTalk.mUpdateListener != null) {
					recognizerTalk.mUpdateListener.onUpdateAvailable(updateVersion,
							updateDesc);
				}
			} else {
				String message = JsonTool.getJsonValue(json,
						"message", "");
				if (recognizerTalk.mUpdateListener != null) {
					recognizerTalk.mUpdateListener.onError(new ErrorUtil(rc,
							message));
				}
			}
		} else if (recognizerTalk.mUpdateListener != null) {
			recognizerTalk.mUpdateListener.onError(recognizerTalk
					.getErrorUtil(RecognizerTalk.UPDATE_SERVER_PROTOCAL_ERROR));
		}
	}

	@Override
	public void onUpdateStart() {
		LogUtil.d("RecognizerTalk", "onUpdateStart");
		if (recognizerTalk.mUpdateListener != null) {
			recognizerTalk.mUpdateListener.onUpdateStart();
		}
	}

}
