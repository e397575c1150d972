/*
 * Routes new-channel data and connection states to RecognizerTalk, choosing a role from
 * VuiConfig.vuiType on every call. "VUI_TYPE_CONTROL" handles the events as the control side,
 * reporting to mControlListener and sending on mClient. "VUI_TYPE_SERVER" handles them as the
 * server side, updating hasControlConnected and reporting to mServerListener. Any other vuiType
 * makes both methods do nothing.
 */
package cn.gardario.vui.recognizer;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.VuiConfig;
import cn.gardario.vui.newchannel.INewChannelListener;
import cn.gardario.vui.newchannel.INewChannelOperate;

class NewChannelAdapter implements INewChannelOperate {
	
	final RecognizerTalk recognizerTalk;

	NewChannelAdapter(RecognizerTalk talk)
	{
		super();
		recognizerTalk = talk;
	}

	@Override
	public void parseReceiveData(String msg) {
		// The role is checked on each call, so a change to VuiConfig.vuiType applies to the next
		// message.
		if ("VUI_TYPE_CONTROL".equals(VuiConfig.vuiType)) {
			LogUtil.i("RecognizerTalk", "--parseReceiveData--Client" + msg);
			recognizerTalk.praseDataFromClientSocket( msg );
		} else if ("VUI_TYPE_SERVER".equals(VuiConfig.vuiType)) {
			LogUtil.i("RecognizerTalk", "--parseReceiveData--Server" + msg);
			// The channel gives no ClientConnection, so null is passed where the socket path
			// passes the connection.
			recognizerTalk.praseDataFromServerSocket(null, msg);
		}
	}

	@Override
	public void stateChanged(int state) {
		if ("VUI_TYPE_CONTROL".equals(VuiConfig.vuiType)) {
			LogUtil.i("RecognizerTalk", "--stateChanged--Client" + state);
			if (state == RecognizerTalk.NEW_CHANNEL_CONNECT) {
				LogUtil.d("RecognizerTalk", "New Channel Client connect : " + state);
				if (recognizerTalk.mControlListener != null) {
					recognizerTalk.mControlListener.onConnectResult( RecognizerTalk.RESULT_CONNECT_OK );
				}
				// Right after reporting RESULT_CONNECT_OK, the control side asks the server for
				// grammar with PROTOCAL_GRAMMAR_MG.
				recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, "PROTOCAL_GRAMMAR_MG");
			} else if (state == RecognizerTalk.NEW_CHANNEL_DISCONNECT) {
				LogUtil.d("RecognizerTalk", "New Channel Client disconnect :" + state);
				if (recognizerTalk.mControlListener != null) {
					recognizerTalk.mControlListener.onDisconnect();
				}
			} else if (state == RecognizerTalk.NEW_CHANNEL_ERROR) {
				// Errors are only logged; no listener is called and no state changes.
				LogUtil.d("RecognizerTalk", "New Channel receiver state error:" + state);
			}
		} else if ("VUI_TYPE_SERVER".equals(VuiConfig.vuiType)) {
			LogUtil.i("RecognizerTalk", "--stateChanged--Server" + state);
			if (state == RecognizerTalk.NEW_CHANNEL_CONNECT) {
				LogUtil.d("RecognizerTalk", "New Channel Server connect : " + state);
				// This is the flag that ServerOperateImpl.hasControlConnected reports; the client
				// id is "", whereas the socket path passes the socket's string.
				recognizerTalk.hasControlConnected = true;
				if (recognizerTalk.mServerListener != null) {
					recognizerTalk.mServerListener.onConnectClient( "" );
				}
			} else if (state == RecognizerTalk.NEW_CHANNEL_DISCONNECT) {
				LogUtil.d("RecognizerTalk", "New Channel Server disconnect : " + state);
				recognizerTalk.hasControlConnected = false;
				if (recognizerTalk.mServerListener != null) {
					recognizerTalk.mServerListener.onDisconnectClient( "" );
				}
			} else if (state == RecognizerTalk.NEW_CHANNEL_ERROR) {
				// As on the control side, a channel error is only logged.
				LogUtil.d("RecognizerTalk", "New Channel receiver state error:" + state);
			}
		}
	}

	@Override
	public void setListener(Object listener) {
		// No null or type check: null clears the listener, and an object of another type throws
		// ClassCastException.
		recognizerTalk.mNewChannelListener = (INewChannelListener)listener;
	}

}
