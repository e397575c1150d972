package cn.gardario.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import cn.gardario.vui.recognizer.RecognizerTalk;
import cn.gardario.vui.server.IServerListener;
import cn.gardario.vui.server.IServerOperate;
import cn.gardario.vui.util.ControlKey;

import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The stand-in for the TV, not the real thing: the project's own TV-side code, RecognizerTalk in
 * the server role, run under Robolectric on this machine. It answers discovery probes and phone
 * connections on the vui socket port (-Dtv.port, 9999 by default), prints each IServerListener
 * callback it gets and serves until killed, or for -Dtv.seconds. Its Wi-Fi address is 127.0.0.1.
 * Start (its name matches no test pattern, so a plain mvn test leaves it out):
 * mvn -B test -Dtest=TvStandIn -Dsurefire.failIfNoSpecifiedTests=false [-Dtv.name=TestTV]
 */
@RunWith(RobolectricTestRunner.class)
public class TvStandIn implements IServerListener {
	/** Each callback as a line of text, in the order it came. */
	public final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	public IServerOperate server;
	int port;

	/** The app settings RecognizerTalk reads for a role: its manifest meta-data and Wi-Fi address. */
	public static void settings(Context context, String vuiType, int port) throws Exception {
		Bundle meta = new Bundle();
		meta.putString("vui_type", vuiType);
		meta.putString("vui_socket_port", String.valueOf(port));
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = meta;
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	/** Starts the TV side as the app does: RecognizerTalk, its server operate, name, server. */
	public TvStandIn start(Context context, String name, int port) throws Exception {
		settings(context, "VUI_TYPE_SERVER", port);
		this.port = port;
		server = (IServerOperate) new RecognizerTalk(context).getServerOperate();
		server.setServerListener(this);
		server.setName(name);
		server.startServer();
		awaitServing();
		print("serving as " + name + " on " + server.getServerIpAddress() + ":" + port);
		return this;
	}

	/** startServer binds on a thread of its own and logs status 0 once it listens. */
	void awaitServing() throws InterruptedException {
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RecognizerTalk")) {
				if (item.msg.startsWith("onStartResult result:0;")) return;
			}
		}
	}

	/** stopServer closes the listener, which goes once the server's accept thread lets go of it. */
	public void stop() throws Exception {
		server.stopServer();
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			try {
				new ServerSocket(port).close();
				return;
			} catch (BindException e) {
			}
		}
	}

	@Test
	public void serve() throws Exception {
		start(RuntimeEnvironment.getApplication(), System.getProperty("tv.name", "TestTV"), Integer.getInteger("tv.port", 9999));
		Thread.sleep(Long.getLong("tv.seconds", Long.MAX_VALUE / 1000) * 1000);
		stop();
	}

	void print(String event) {
		System.out.println("TV: " + event);
		events.add(event);
	}

	public void onError(int code, String message) { print("onError " + code + " " + message); }
	public void onConnectClient(String client) { print("onConnectClient " + client); }
	public void onDisconnectClient(String client) { print("onDisconnectClient " + client); }
	public void onStartMachine() { print("onStartMachine"); }
	public void onStopMachine() { print("onStopMachine"); }
	public void onControlDone(ControlKey key) { print("onControlDone " + key); }
	public void onVolumeDone(String value, String arg) { print("onVolumeDone " + value + " " + arg); }
	public void onChannelDone(String value, String arg) { print("onChannelDone " + value + " " + arg); }
	public void onReceivedCustomDataFromControl(String data) { print("onReceivedCustomDataFromControl " + data); }
}
