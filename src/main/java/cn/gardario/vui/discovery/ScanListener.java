package cn.gardario.vui.discovery;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * Reports scan, ip test and client connection events; onError(0) means connected, onWarning a
 * disconnect and onHostAdded received data.
 */
public interface ScanListener {
	public void onStopped();

	public void onError(int result, String message);

	public void onDeviceFound(int result, InetAddress host, HashMap extras);

	public void onHostAdded(String data);

	public void onHostTested(String ip, boolean exists);

	public void onTestStopped();

	public void onWarning(int result, String message);
}
