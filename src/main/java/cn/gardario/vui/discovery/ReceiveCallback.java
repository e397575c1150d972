/*
 * Callbacks for a server accepting client connections: status changes, new connections, received
 * messages with extras, disconnects with a reason, and IP results.
 */
package cn.gardario.vui.discovery;

import java.net.InetAddress;
import java.util.HashMap;

public interface ReceiveCallback {
	public void onStatus(int status, String message);
	public void onClientConnected(ClientConnection conn);
	public void onReceived(ClientConnection conn, HashMap extras, String message);
	public void onClientDisconnected(ClientConnection conn, String reason);
	public void onIpResult(InetAddress address, HashMap extras);
}
