/*
 * Adapts scan and connection events into calls on a RecognizerTalk. Each event is logged and, when
 * talk.mControlListener is set, forwarded to it, with host addresses and descriptor names turned
 * into strings. A successful connection also sends "PROTOCAL_GRAMMAR_MG" over talk.mClient, and
 * received data is handed to talk.praseDataFromClientSocket.
 */
package cn.gardario.vui.recognizer;

import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.discovery.ScanListener;

import java.net.InetAddress;
import java.util.HashMap;

class ControlCallback implements ScanListener {
	
	final RecognizerTalk talk;

	ControlCallback(RecognizerTalk talk) {
		this.talk = talk;
	}

	@Override
	public void onStopped() {
	}

	@Override
	public void onConnectResult(int result, String message) {
		LogUtil.d("RecognizerTalk", "onConnectResult result:" + result + "; msg:" + message);
		if (talk.mControlListener != null) {
			talk.mControlListener.onConnectResult(result);
		}
		// The listener hears every connect code first, but only RESULT_CONNECT_OK triggers the
		// grammar message.
		if (result == RecognizerTalk.RESULT_CONNECT_OK) {
			talk.sendClientSocketMessage(talk.mClient, "PROTOCAL_GRAMMAR_MG");
		}
	}

	@Override
	public void onDeviceFound(int result, InetAddress host, HashMap desc) {
		LogUtil.d("RecognizerTalk", "onScanResult result:" + result + "; host:"
				+ (host == null ? "" : host.getHostAddress()));
		// Other result codes are only logged. A null host or desc becomes an empty string, and the
		// NAME entry is cast to String.
		if (talk.mControlListener != null && result == 6) {
			talk.mControlListener.onScannerResult(host == null ? "" : host
					.getHostAddress(), desc == null ? "" : (String) desc.get("NAME"));
		}
	}

	@Override
	public void onReceived(String data) {
		LogUtil.e("RecognizerTalk", "onReceived = " + data);
		talk.praseDataFromClientSocket(data);
	}

	@Override
	public void onHostTested(String ip, boolean exists) {
		LogUtil.d("RecognizerTalk", "onTestResult ip:" + ip + "; exist:" + exists);
		if (talk.mControlListener != null) {
			talk.mControlListener.onCheckResult(ip, exists);
		}
	}

	@Override
	public void onTestStopped() {
		if (talk.mControlListener != null) {
			talk.mControlListener.onTestEnd();
		}
	}

	@Override
	public void onDisconnect(int result, String message) {
		LogUtil.d("RecognizerTalk", "onDisconnect result:" + result + "; msg:" + message);
		if (talk.mControlListener != null) {
			talk.mControlListener.onDisconnect();
		}
	}
}
