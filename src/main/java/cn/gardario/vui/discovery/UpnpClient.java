package cn.gardario.vui.discovery;

import android.content.Context;

import cn.gardario.vui.control.IControlListener;

/**
 * UPnP side of the scan. No UPnP messages are defined in this project (UpnpServer is never
 * started), so the scan itself is IpScanner's; this client holds its listener and state only.
 */
public class UpnpClient {
	IControlListener listener;
	boolean running;

	public UpnpClient(Context context, String identity) {
	}

	public void setListener(IControlListener listener) {
		this.listener = listener;
	}

	/**
	 * Only sets the flag; nothing is sent or received.
	 */
	public void start() {
		running = true;
	}

	/**
	 * Only clears the flag.
	 */
	public void stop() {
		running = false;
	}
}
