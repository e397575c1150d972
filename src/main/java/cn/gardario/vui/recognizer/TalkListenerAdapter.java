/*
 * Adapts the session's ResultListener to RecognizerTalk: errors go to onTalkError, and results go
 * to onTalkProtocal.
 */
package cn.gardario.vui.recognizer;

import cn.gardario.common.util.ErrorUtil;
import cn.gardario.preference.VuiConfig;
import cn.gardario.vui.recognizer.session.ResultListener;

class TalkListenerAdapter implements ResultListener {
	
	final RecognizerTalk recognizerTalk;
	
	TalkListenerAdapter(RecognizerTalk talk)
	{
		super();
		recognizerTalk = talk;
	}

	@Override
	public void onError(int type, ErrorUtil error) {
		// The error type argument is not passed on.
		recognizerTalk.onTalkError(error);
	}

	@Override
	public void onResult(String result) {
		// an empty online result falls back to the configured no-result protocol
		String onlineResult = (result == null || result.equals("")) ? VuiConfig.onlineNoResultProtocol : result;
		// For example, both null and "" become VuiConfig.onlineNoResultProtocol before being
		// handed on.
		recognizerTalk.onTalkProtocal( onlineResult );
	}

}
