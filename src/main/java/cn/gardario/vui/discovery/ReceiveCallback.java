package cn.gardario.vui.discovery;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * Reports status, connection and extra-data events for one client connection.
 */
public interface ReceiveCallback {
	public void onStatus(int status, String ip);
	public void onInfo(ClientConnection conn);
	public void onInfoWithExtras(ClientConnection conn, HashMap extras, String ip);
	public void onInfoMessage(ClientConnection conn, String infoMessage);
	public void onIpResult(InetAddress address, HashMap extras);
}
