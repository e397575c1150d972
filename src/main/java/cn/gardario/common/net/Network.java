/*
 * Keeps a process-wide connection flag that other code sets and reads, and asks the system
 * directly what kind of connection is active.
 */
package cn.gardario.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {
	/**
	 * Starts true, so the network counts as available until something calls
	 * setNetWorkConnect(false).
	 */
	private static boolean netWorkConnect = true;

	/** The connection state last reported by the connectivity broadcast. */
	public static boolean hasNetWorkConnect() {
		return netWorkConnect;
	}

	public static void setNetWorkConnect(boolean connect) {
		netWorkConnect = connect;
	}

	public static String judgeCurrentNetTpe(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No connectivity service, no active network, or a network that is not yet connected all
		// give an empty string; any connected type other than Wi-Fi counts as mobile.
		if (info == null || !info.isConnected()) return "";
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "TYPE_WIFI" : "TYPE_MOBILE";
	}
}
