/*
 * On each connectivity broadcast, reads the active network and stores whether it is connected in
 * the shared Network flag.
 */
package cn.gardario.vui.recognizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.gardario.common.net.Network;

/**
 * Keeps the connection state that Network.hasNetWorkConnect() reports up to date.
 */
class NetworkChangeReceiver extends BroadcastReceiver {

	/**
	 * The talk argument is accepted but not kept.
	 */
	NetworkChangeReceiver(RecognizerTalk talk)
	{
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing service or no active network counts as disconnected.
		Network.setNetWorkConnect(info != null && info.isConnected());
	}

}
