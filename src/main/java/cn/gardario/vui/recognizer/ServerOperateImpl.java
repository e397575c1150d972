/*
 * Server-side operations over RecognizerTalk's shared fields. The TCP server and UPnP server are
 * created on demand and share mSocketServerListener. The connection flag comes from the listeners
 * that maintain it. Custom data goes out through mRcServer. A stop nulls its server, so the next
 * start builds a new one.
 */
package cn.gardario.vui.recognizer;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.VuiConfig;
import cn.gardario.vui.discovery.NetworkUtil;
import cn.gardario.vui.discovery.TcpServer;
import cn.gardario.vui.discovery.UpnpServer;
import cn.gardario.vui.server.IServerListener;
import cn.gardario.vui.server.IServerOperate;

class ServerOperateImpl implements IServerOperate {
	
	final RecognizerTalk recognizerTalk;

	
	ServerOperateImpl(RecognizerTalk talk)
	{
		super();
		recognizerTalk = talk;
	}

	@Override
	public boolean hasControlConnected() {
		return recognizerTalk.hasControlConnected;
	}

	@Override
	public void sendCustomDataToControl(String data) {
		// Data is sent over mRcServer as a PROTOCAL_CUSTOMER_DATA message.
		recognizerTalk.sendServerSocketMessage(recognizerTalk.mRcServer,
				"PROTOCAL_CUSTOMER_DATA", data);
	}

	@Override
	public void setName(String name) {
		recognizerTalk.setName( name );
	}

	@Override
	public String getServerIpAddress() {
		return NetworkUtil.getIpAddress(recognizerTalk.mContext);
	}

	@Override
	public void setServerListener(Object listener) {
		LogUtil.d("RecognizerTalk", "setServerListener");
		// A null listener is ignored and the previous one is kept.
		if (listener != null) {
			recognizerTalk.mServerListener = (IServerListener) listener;
			
		}
	}

	@Override
	public void startServer() {
		LogUtil.d("RecognizerTalk", "startServer");
		// An existing server is reused, and start is called again on every startServer.
		if (recognizerTalk.mServer == null)
			recognizerTalk.mServer = new TcpServer(VuiConfig.projectVendor);
		recognizerTalk.mServer.start(
				VuiConfig.vuiSocketPort,
				recognizerTalk.mSocketServerListener);
		// startServer also prepares the UPnP server exactly as startUpnpServer does; neither calls
		// start on it here.
		if (recognizerTalk.mUpnpServer == null)
			recognizerTalk.mUpnpServer = new UpnpServer(
					recognizerTalk.mContext, VuiConfig.projectVendor);
		recognizerTalk.mUpnpServer
				.setListener(recognizerTalk.mSocketServerListener);
	}

	@Override
	public void startUpnpServer() {
		LogUtil.d("RecognizerTalk", "startUpnpServer");
		if (recognizerTalk.mUpnpServer == null)
			recognizerTalk.mUpnpServer = new UpnpServer(
					recognizerTalk.mContext, VuiConfig.projectVendor);
		recognizerTalk.mUpnpServer
				.setListener(recognizerTalk.mSocketServerListener);
	}

	@Override
	public void stopServer() {
		LogUtil.d("RecognizerTalk", "stopServer");
		if (recognizerTalk.mServer != null) {
			recognizerTalk.mServer.stop();
			// Clearing the field makes the next startServer create a fresh TcpServer instead of
			// restarting the stopped one.
			recognizerTalk.mServer = null;
		}
	}

	@Override
	public void stopUpnpServer() {
		LogUtil.d("RecognizerTalk", "stopUpnpServer");
		if (recognizerTalk.mUpnpServer != null) {
			recognizerTalk.mUpnpServer.stop();
			// As in stopServer, the next start creates a new UpnpServer.
			recognizerTalk.mUpnpServer = null;
		}
	}

}
