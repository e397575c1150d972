/*
 * Server-side socket callback that feeds RecognizerTalk. It turns TCP server status codes into
 * server-listener errors and keeps hasControlConnected in step with clients connecting and
 * disconnecting. Received text goes to praseDataFromServerSocket together with its connection. IP
 * results are only logged.
 */
package cn.gardario.vui.recognizer;

import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.discovery.ClientConnection;
import cn.gardario.vui.discovery.ReceiveCallback;

import java.net.InetAddress;
import java.util.HashMap;

class RecognizerSocketListener implements ReceiveCallback {
	
	final RecognizerTalk recognizerTalk;

	RecognizerSocketListener(RecognizerTalk talk)
	{
		super();
		recognizerTalk = talk;
	}

	@Override
	public void onStatus(int statusCode, String description) {
		LogUtil.d("RecognizerTalk", "onStartResult result:" + statusCode + "; msg:" + description);
		if( recognizerTalk.mServerListener != null )
		{
			// Mapping: 1 gives MSG_SERVER_PORT_OCCUPY, 2 gives MSG_SERVER_LAUNCHER_FAILURE, and 3
			// gives MSG_SERVER_SOCKET_CONNECT_FAILURE; any other code produces no callback, and
			// with no listener nothing beyond the log happens.
			switch (statusCode)
			{
			case 1:
				recognizerTalk.mServerListener.onError( RecognizerTalk.MSG_SERVER_PORT_OCCUPY, description);
				break;
			case 2:
				recognizerTalk.mServerListener.onError( RecognizerTalk.MSG_SERVER_LAUNCHER_FAILURE, description);
				break;
			case 3:
				recognizerTalk.mServerListener.onError( RecognizerTalk.MSG_SERVER_SOCKET_CONNECT_FAILURE, description);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClientConnected(ClientConnection clientConnection) {
		LogUtil.d("RecognizerTalk", "onAcceptedClient");
		// The flag is set even without a listener, so hasControlConnected stays current.
		recognizerTalk.hasControlConnected = true;
		if( recognizerTalk.mServerListener != null )
		{
			// The socket's toString is the client id; disconnect passes the same form, so the
			// listener can pair the two.
			recognizerTalk.mServerListener.onConnectClient( clientConnection.getSocket().toString());
		}
	}

	@Override
	public void onClientDisconnected(ClientConnection clientConnection, String msg) {
		LogUtil.d("RecognizerTalk", "onDisconnect : " + msg);
		recognizerTalk.hasControlConnected = false;
		if( recognizerTalk.mServerListener != null )
		{
			recognizerTalk.mServerListener.onDisconnectClient( clientConnection.getSocket().toString());
		}
	}

	@Override
	public void onReceived(ClientConnection clientConnection, HashMap extra,
			String response) {
		LogUtil.e("RecognizerTalk", "onReceived = " + response);
		// Responses without a connection are dropped after logging.
		if( clientConnection != null )
		{
			recognizerTalk.praseDataFromServerSocket( clientConnection, response );
		}
	}

	@Override
	public void onIpResult(InetAddress inetAddress, HashMap extra) {
		// A null address is logged as "null"; the host name comes from the "NAME" entry of extra,
		// cast to String.
		String ip = inetAddress != null ? inetAddress.getHostAddress() : "null";
		LogUtil.d("RecognizerTalk", "onScannedByDevice host:" + (extra != null ? (String)extra.get( "NAME" ) : "") + "; ip:" + ip);
	}

}
