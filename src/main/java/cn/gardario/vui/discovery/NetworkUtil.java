package cn.gardario.vui.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetworkUtil {

	/**
	 * The Wi-Fi IPv4 address as dotted text; the int holds the first octet in its lowest byte.
	 */
	public static String getIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int i = wifiManager.getConnectionInfo().getIpAddress();
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}
}
