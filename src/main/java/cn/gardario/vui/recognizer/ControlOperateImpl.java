/*
 * Control-side operations that work through the shared fields of the RecognizerTalk they were
 * built with: the control listener, the UPnP client, the IP scanner and testers, and the socket
 * client mClient. User actions become protocol messages sent with
 * recognizerTalk.sendClientSocketMessage on mClient. After sending, each action reports the same
 * values to the control listener if one is set. Scanning, connecting and IP checks all use
 * VuiConfig.vuiSocketPort as the remote port. Stopping the scanner runs on a separate thread
 * through ScannerStopTask, which reads this object's recognizerTalk.
 */
package cn.gardario.vui.recognizer;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.VuiConfig;
import cn.gardario.vui.control.IControlListener;
import cn.gardario.vui.control.IControlOperate;
import cn.gardario.vui.discovery.NetworkUtil;
import cn.gardario.vui.util.ControlKey;

import java.util.ArrayList;

class ControlOperateImpl implements IControlOperate {
	
	/**
	 * Package-private so ScannerStopTask can reach the UPnP client and IP scanner through it.
	 */
	final RecognizerTalk recognizerTalk;

	ControlOperateImpl(RecognizerTalk talk)
	{
		super();
		recognizerTalk = talk;
	}

	@Override
	public void setControlListener(Object listener) {
		LogUtil.d("RecognizerTalk", "setControlListener");
		// A null listener is ignored and the previous one stays; any other object that is not an
		// IControlListener makes the cast throw ClassCastException.
		if (listener != null) {
			recognizerTalk.mControlListener = (IControlListener) listener;
			// The listener reaches the UPnP client only if that client exists at the time of this
			// call.
			if (recognizerTalk.mUpnpClient != null
					&& recognizerTalk.mControlListener != null)
				recognizerTalk.mUpnpClient.setListener( recognizerTalk.mControlListener );

		}
	}

	@Override
	public void setName(String name) {
		recognizerTalk.setName( name );
	}

	@Override
	public void sendCustomDataToServer(String data) {
		LogUtil.d("RecognizerTalk", "sendCustomDataToServer:" + data);
		recognizerTalk.sendClientSocketMessage(
				recognizerTalk.mClient,
				"PROTOCAL_CUSTOMER_DATA", data);
	}

	@Override
	public void startScanner() {
		LogUtil.d("RecognizerTalk", "startScanner");
		// Nothing starts without a UPnP client; the IP scanner also needs to exist and starts from
		// this device's own IP address on the configured port.
		if (recognizerTalk.mUpnpClient != null) {
			recognizerTalk.mUpnpClient.start();
			if (recognizerTalk.mIPScanner != null)
				recognizerTalk.mIPScanner.start(NetworkUtil
						.getIpAddress(recognizerTalk.mContext),
						VuiConfig.vuiSocketPort);
		}
	}

	@Override
	public void stopScanner() {
		LogUtil.d("RecognizerTalk", "stopScanner");
		// Both must be non-null here because ScannerStopTask calls stop on each without checking;
		// the stop runs on a new thread, so the caller does not wait for it.
		if (recognizerTalk.mUpnpClient != null
				&& recognizerTalk.mIPScanner != null)
			(new Thread( new ScannerStopTask( this ) )).start();
	}

	@Override
	public void connect(String controlAddress) {
		LogUtil.d("RecognizerTalk", "connect ip:" + controlAddress
				+ ";port:" + VuiConfig.vuiSocketPort);
		// With no client, connect does nothing and the two data flags keep their values.
		if (recognizerTalk.mClient != null) {
			recognizerTalk.mClient.connect(controlAddress,
					VuiConfig.vuiSocketPort,
					recognizerTalk.mSocketClientListener);
			// Both flags are cleared as soon as connect is called, before the outcome of the
			// connection is known.
			recognizerTalk.isCompileFixData = false;
			recognizerTalk.isDataReady = false;
		}
	}

	@Override
	public void disconnect() {
		LogUtil.d("RecognizerTalk", "disconnect");
		if (recognizerTalk.mClient != null)
			recognizerTalk.mClient.close();
	}

	@Override
	public void startCheckIp(String localIpAddress) {
		LogUtil.d("RecognizerTalk", "startCheckIp");
		// The configured socket port is the remote port; the local one is any free port (0), so a
		// TV on the same machine can hold the configured port.
		if (recognizerTalk.mIpTest != null)
			recognizerTalk.mIpTest.start(
					VuiConfig.vuiSocketPort,
					0, localIpAddress);
	}

	@Override
	public void stopCheckIp() {
		LogUtil.d("RecognizerTalk", "stopCheckIp");
		if (recognizerTalk.mIpTest != null)
			recognizerTalk.mIpTest.stop();
	}

	@Override
	public void startCheckIps(ArrayList addresses) {
		LogUtil.d("RecognizerTalk", "startCheckIps");
		if (recognizerTalk.mIpTester != null)
			recognizerTalk.mIpTester.startTest(
					VuiConfig.vuiSocketPort,
					0, addresses, 10000);
	}

	@Override
	public void stopCheckIps() {
		LogUtil.d("RecognizerTalk", "stopCheckIps");
		if (recognizerTalk.mIpTester != null)
			recognizerTalk.mIpTester.stopTest();
	}

	@Override
	public void doVolume(String operation, String volume) {
		LogUtil.d("RecognizerTalk", "doVolume action:" + operation + "; param:" + volume);
		// Null arguments become "", so the payload always has the form action###param; for
		// example, doVolume("up", null) sends "up###", and the listener gets ("up", "").
		String action = operation;
	    if (operation == null)
	        action = "";
	    String param = volume;
	    if (volume == null)
	        param = "";
	    // The listener is called after the send, with the normalised values rather than the raw
	    // arguments.
	    recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, "PROTOCAL_VOLUME_OP", action + "###" + param);
	    if (recognizerTalk.mControlListener != null)
	        recognizerTalk.mControlListener.onVolumeDone(action, param);
	}

	@Override
	public void doChannel(String operation, String channel) {
		LogUtil.d("RecognizerTalk", "doChannel action:" + operation + "; param:" + channel);
		String action = operation;
	    if (operation == null)
	        action = "";
	    String param = channel;
	    if (channel == null)
	        param = "";
	    // Same normalisation as doVolume; doChannel(null, "5") sends "###5".
	    recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, "PROTOCAL_CHANNEL_OP", action + "###" + param);
	    if (recognizerTalk.mControlListener != null)
	        recognizerTalk.mControlListener.onChannelDone(action, param);
	}

	@Override
	public void doControl(ControlKey controlKey) {
		LogUtil.d("RecognizerTalk", "doControl key" + controlKey);
		// Keys other than the eight matched below leave protocol null; a null controlKey throws
		// NullPointerException at the first equals call.
		String protocol = null;
	    if (controlKey.equals(ControlKey.Back))
	        protocol = "PROTOCAL_BACK_ACTION";
	    else if (controlKey.equals(ControlKey.Up))
	        protocol = "PROTOCAL_UP_ACTION";
	    else if (controlKey.equals(ControlKey.Down))
	        protocol = "PROTOCAL_DOWN_ACTION";
	    else if (controlKey.equals(ControlKey.Left))
	        protocol = "PROTOCAL_LETF_ACTION";
	    else if (controlKey.equals(ControlKey.Right))
	        protocol = "PROTOCAL_RIGHT_ACTION";
	    else if (controlKey.equals(ControlKey.Center))
	        protocol = "PROTOCAL_CENTER_ACTION";
	    else if (controlKey.equals(ControlKey.Home))
	        protocol = "PROTOCAL_HOME_ACTION";
	    else if (controlKey.equals(ControlKey.Menu))
	        protocol = "PROTOCAL_MENU_ACTION";
	    // Key actions carry no payload, only the protocol name.
	    recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, protocol, null);
	    if (recognizerTalk.mControlListener != null)
	        recognizerTalk.mControlListener.onControlDone(controlKey);
	}

	@Override
	public void startMachine() {
		 LogUtil.d("RecognizerTalk", "startMachine");
	    // startMachine and stopMachine send a bare protocol message, then notify the listener, as
	    // the key actions do.
	    recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, "PROTOCAL_START_MACHINE", null);
	    if (recognizerTalk.mControlListener != null)
	        recognizerTalk.mControlListener.onStartMachine();
	}

	@Override
	public void stopMachine() {
		LogUtil.d("RecognizerTalk", "stopMachine");
	    recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, "PROTOCAL_STOP_MACHINE", null);
	    if (recognizerTalk.mControlListener != null)
	        recognizerTalk.mControlListener.onStopMachine();
	}

}
