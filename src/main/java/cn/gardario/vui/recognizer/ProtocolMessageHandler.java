/*
 * Handler for delayed grammar requests on the control side: one message type sends
 * PROTOCAL_GRAMMAR_MG on mClient, another sends PROTOCAL_GRAMMAR_DATA, and all others are ignored.
 */
package cn.gardario.vui.recognizer;

import android.os.Handler;
import android.os.Message;

class ProtocolMessageHandler extends Handler {
	
	final RecognizerTalk recognizerTalk;

	ProtocolMessageHandler(RecognizerTalk talk)
	{
		// The no-argument Handler constructor binds to the Looper of the constructing thread, so
		// handleMessage runs on that thread.
		super();
		recognizerTalk = talk;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case RecognizerTalk.MSG_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY:
			recognizerTalk.sendClientSocketMessage(
					recognizerTalk.mClient,
					"PROTOCAL_GRAMMAR_MG");
			break;
		case RecognizerTalk.MSG_CONTROL_SEND_GRAMMAR_DATA_MESSAGE_DELAY:
			recognizerTalk.sendClientSocketMessage(
					recognizerTalk.mClient,
					"PROTOCAL_GRAMMAR_DATA");
			break;
		default:
			break;
		}
	}

}
