/*
 * Turns recognizer engine callbacks into state changes on a shared RecognizerTalk. getValue
 * handles online text and getConfig offline text: each cleans the text, converts it to a protocol
 * string through the grammar or the free-text conversion, records the cleaned result, chooses the
 * offline or online protocol by mRecognizerMode, and calls onTalkResult. onEventWithCode then
 * stores the protocol reported for each recognizer and, once mRecognizerOutput is set, delivers
 * the chosen one through onTalkProtocal. While VuiConfig.vuiStatus is VUI_STATUS_FAKE, the
 * conversions return the no-result protocols without touching talk state, and errors and protocol
 * events are ignored.
 */
package cn.gardario.vui.recognizer;

import android.text.TextUtils;

import cn.gardario.common.util.ErrorUtil;
import cn.gardario.common.util.LogUtil;
import cn.gardario.engine.ResultCallback;
import cn.gardario.preference.VuiConfig;

class RecognizerTalkCallback implements ResultCallback{

	final RecognizerTalk talk;
	
	RecognizerTalkCallback(RecognizerTalk talk) {
		this.talk = talk;
	}

	@Override
	public String getValue(String type, String result) {
		LogUtil.d("RecognizerTalk", "onlineTrans2Protocol type:" + type + "; result:" + result);
		String protocol = "";
		if(VuiConfig.vuiStatus.equals("VUI_STATUS_FAKE")){
			protocol = VuiConfig.onlineNoResultProtocol;
		}else{
			talk.mOnlineResult = RecognizerTalk.cleanMessage(result);
			if(talk.mOnlineResult != null && !talk.mOnlineResult.equals("")){
				// Contact and app names that the grammar already holds go straight to free text,
				// so grammar parsing is skipped for them.
				if(("TYPE_CONTACT".equals(type) && talk.mGrammarStruct.containsEntry("Contact", talk.mOnlineResult))
					|| ("TYPE_APP".equals(type) && talk.mGrammarStruct.containsEntry("Apps", talk.mOnlineResult))){
					protocol = RecognizerTalk.transOnlineResultToFreeText(talk.mOnlineResult);
				}
				// Grammar parsing is the fallback. For TYPE_FREETEXT, a parse that is null or has
				// no "confirm" key is replaced by the free-text form; other types keep whatever
				// the grammar returned.
				if(protocol == null || protocol.equals("")){
					protocol = talk.mGrammarStruct.parseOnlineResult(talk.mOnlineResult);
					if("TYPE_FREETEXT".equals(type) && (protocol == null ||
							protocol.indexOf("\"confirm\"") < 0)){
						protocol = RecognizerTalk.transOnlineResultToFreeText(talk.mOnlineResult);
					}
				}
			}else{
				// Empty cleaned text is recorded as NO_RESULT, so later steps see a marker instead
				// of an empty string.
				talk.mOnlineResult = "NO_RESULT";
				protocol = VuiConfig.onlineNoResultProtocol;
			}
			// Only online mode marks output ready here and selects the online protocol; mix and
			// offline modes leave both flags to the offline path.
			if("MODE_ONLINE".equals(talk.mRecognizerMode)){
				talk.mRecognizerOutput = true;
				talk.mUseOfflineProtocal = false;
			}else if("MODE_MIX".equals(talk.mRecognizerMode)){
			}else if("MODE_OFFLINE".equals(talk.mRecognizerMode)){
			}
			LogUtil.d("RecognizerTalk", "onlineTrans2Protocol protocal:" + protocol);
			talk.onTalkResult();
		}
		return protocol;
	}

	@Override
	public void onStart() {
		LogUtil.d("RecognizerTalk", "onModelLoaded");
		talk.isLoadMode = true;
		talk.compileFixData();
	}

	@Override
	public void onState(int state) {
		if (talk.volumeEnable) {
			talk.onVolumeUpdate(state);
		}
	}

	@Override
	public void onErrorCode(int type,ErrorUtil error) {
		LogUtil.d("RecognizerTalk", "onError recognizer:" + type + "; " + error);
		if(VuiConfig.vuiStatus.equals("VUI_STATUS_FAKE")){
			return;
		}
		LogUtil.d("RecognizerTalk", "onError");
		if (error != null) {
			talk.onTalkError(error);
		}
	}

	@Override
	public void onEvent(int type, String result) {
		LogUtil.d("RecognizerTalk", "onRecognitionResult");
	}

	@Override
	public void onResult(String result) {
		LogUtil.d("RecognizerTalk", "onRecognitionParticalResult");
	}

	@Override
	public String getConfig(String type, String result) {
		LogUtil.d("RecognizerTalk", "offlineTrans2Protocol type:" + type + "; result:" + result);
		String protocol = "";
		if(VuiConfig.vuiStatus.equals("VUI_STATUS_FAKE")){
			protocol = VuiConfig.offlineNoResultProtocol;
		}else{
			// All lines but the last are joined back together, so "a\nb\nc" becomes "a\nb". A
			// single-line result is used whole.
			String[] lines = result.split("\\n");
			String text = "";
			if(lines == null || lines.length < 2){
				text = result;
			}else{
				text = lines[0];
				for(int i = 1; i < lines.length - 1; i++){
					text += "\n";  
					text += lines[i];
				}
			}
			talk.mOfflineResult = RecognizerTalk.cleanMessage(text);
			// Unlike the online path, offline handling marks output ready whatever the result.
			talk.mRecognizerOutput = true;
			if(talk.mOfflineResult != null && !talk.mOfflineResult.equals("")){
				if(("TYPE_CONTACT".equals(type) && talk.mGrammarStruct.containsEntry("Contact", talk.mOfflineResult))
					|| ("TYPE_APP".equals(type) && talk.mGrammarStruct.containsEntry("Apps", talk.mOfflineResult))){
					protocol = RecognizerTalk.transOnlineResultToFreeText(talk.mOfflineResult);
				}
				if(protocol == null || protocol.equals("")){
					// The grammar parser receives the raw result, last line included, not the
					// joined text.
					protocol = talk.mGrammarStruct.parseOfflineResult(result);
					if(protocol != null && !protocol.equals("")){
						// For TYPE_FREETEXT, a parse without a "confirm" key counts as no result.
						if("TYPE_FREETEXT".equals(type) && protocol.indexOf("\"confirm\"") < 0){
							talk.mOfflineResult = "NO_RESULT";
							protocol = VuiConfig.offlineNoResultProtocol;
						}
					}else{
						talk.mOfflineResult = "NO_RESULT";
						protocol = VuiConfig.offlineNoResultProtocol;
					}
					if(protocol != null && !protocol.equals("")){
						// The value of the first "message" key replaces mOfflineResult. For
						// {"message":"hi"}, index is 1, start is the quote at 11 and end is 14,
						// giving "hi". An empty value fails the end > start + 1 check and leaves
						// mOfflineResult unchanged.
						int index = protocol.indexOf("\"message\"");
						if (index >= 0) {
							int start = protocol.indexOf("\"", index + "\"message\"".length());
							int end = protocol.indexOf("\"", start + "\"".length());
							if (end > start + "\"".length()) {
								talk.mOfflineResult = protocol.substring(start + "\"".length(), end);
							}
						}
					}
				}
			}else{
				talk.mOfflineResult = "NO_RESULT";
				protocol = VuiConfig.offlineNoResultProtocol;
			}
			if("MODE_ONLINE".equals(talk.mRecognizerMode)){
				talk.mUseOfflineProtocal = false;
			}else if("MODE_MIX".equals(talk.mRecognizerMode)){
				// In mix mode the offline protocol wins unless it equals the offline no-result
				// protocol, in which case the online protocol is used.
				if(VuiConfig.offlineNoResultProtocol.equals(protocol)){
					talk.mUseOfflineProtocal = false;
				}else{
					talk.mUseOfflineProtocal = true;
				}
			}else if("MODE_OFFLINE".equals(talk.mRecognizerMode)){
				talk.mUseOfflineProtocal = true;
			}
			LogUtil.d("RecognizerTalk", "offlineTrans2Protocol protocal:" + protocol);
			talk.onTalkResult();
		}
		return protocol;
	}

	@Override
	public void onStop() {
		LogUtil.d("RecognizerTalk", "onRecordingStart");
		talk.onTalkRecordingStart();
	}

	@Override
	public void onEventWithCode(int type, String result) {
		LogUtil.d("RecognizerTalk", "onPVRResult recognizer:" + type + "; result:" + result);
		if(VuiConfig.vuiStatus.equals("VUI_STATUS_FAKE")){
			return;
		}
		
		LogUtil.d("RecognizerTalk", "onPVRResult recognizer=" + type
				+ "; mUseOfflineProtocal=" + talk.mUseOfflineProtocal + "; result=" + result);

		// Null and empty protocols are stored as NO_RESULT, so a recognizer that reported nothing
		// still leaves a non-empty value to deliver.
		if (result == null) {
			result = "";
		}
		if (result.equals("")) {
			result = "NO_RESULT";
		}
		// 1: online recognizer, 2: offline recognizer
		switch (type) {
		case 1:
			talk.mOnlineProtocal = result;
			break;
		case 2:
			talk.mOfflineProtocal = result;
			break;
		default:
			break;
		}
		// Delivery waits for mRecognizerOutput; a protocol stored before that is only sent by a
		// later call to this method. Clearing the field before onTalkProtocal keeps each protocol
		// from being sent twice.
		if (talk.mRecognizerOutput) {
			String tmpResult = null;
			if (talk.mUseOfflineProtocal) {
				if (!TextUtils.isEmpty(talk.mOfflineProtocal)) {
					tmpResult = talk.mOfflineProtocal;
					talk.mOfflineProtocal = "";
					talk.onTalkProtocal(tmpResult);
				}
			} else {
				if (!TextUtils.isEmpty(talk.mOnlineProtocal)) {
					tmpResult = talk.mOnlineProtocal;
					talk.mOnlineProtocal = "";
					talk.onTalkProtocal(tmpResult);
				}
			}
		}
	}

	@Override
	public void onCancel() {
		LogUtil.d("RecognizerTalk", "onRecordingStop");
	}

	@Override
	public void onFinish() {
		// With vadEnable set, this engine callback stops the session.
		if (talk.vadEnable) {
			talk.stop();
		}
	}
}
