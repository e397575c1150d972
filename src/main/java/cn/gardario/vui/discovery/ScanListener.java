package cn.gardario.vui.discovery;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * Reports scan, ip test and client connection events; onConnectResult(0) means connected.
 */
public interface ScanListener {
	public void onStopped();

	public void onConnectResult(int result, String message);

	/**
	 * result is a status code; IpScanner always passes 6.
	 */
	public void onDeviceFound(int result, InetAddress host, HashMap extras);

	public void onReceived(String data);

	/**
	 * exists is false for a host that timed out without answering.
	 */
	public void onHostTested(String ip, boolean exists);

	public void onTestStopped();

	public void onDisconnect(int result, String message);
}
