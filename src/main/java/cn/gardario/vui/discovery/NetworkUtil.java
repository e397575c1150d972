package cn.gardario.vui.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetworkUtil {

	/**
	 * The Wi-Fi IPv4 address as dotted text; the int holds the first octet in its lowest byte.
	 */
	public static String getIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int address = wifiManager.getConnectionInfo().getIpAddress();
		return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "." + ((address >> 16) & 0xFF) + "." + (address >> 24 & 0xFF);
	}
}
