package cn.gardario.vui.discovery;

import android.content.Context;

/**
 * UPnP side of the server. No UPnP messages are defined in this project and nothing starts it;
 * discovery is answered by UdpResponder. It holds its listener only.
 */
public class UpnpServer {
	ReceiveCallback listener;

	public UpnpServer(Context context, String identity) {
	}

	public void setListener(ReceiveCallback listener) {
		this.listener = listener;
	}

	public void stop() {
		// Dropping the listener is all that stopping does.
		listener = null;
	}
}
