package cn.gardario.vui.recognizer;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.gardario.preference.VuiConfig;
import cn.gardario.stub.TvStandIn;
import cn.gardario.vui.control.IControlListener;
import cn.gardario.vui.control.IControlOperate;
import cn.gardario.vui.util.ControlKey;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone-TV link jobs through the operates RecognizerTalk hands out: the TV stand-in in the
 * server role, then the phone in the control role on the same loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkJobsTest implements IControlListener {
	/**
	 * Filled by the listener methods at the end of the class, from whichever thread calls them.
	 */
	final LinkedBlockingQueue<String> phone = new LinkedBlockingQueue<String>();
	TvStandIn tv;
	IControlOperate control;

	@Before
	public void setUp() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		Context context = RuntimeEnvironment.getApplication();
		tv = new TvStandIn().start(context, "TestTV", port);
		TvStandIn.settings(context, "VUI_TYPE_CONTROL", port);
		// In the control settings made just above, the talk hands out the control operate; in
		// other roles it does not, as eachRoleHandsOutOnlyItsOwnOperate shows.
		control = (IControlOperate) new RecognizerTalk(context).getControlOperate();
		control.setControlListener(this);
		control.setName("Phone");
	}

	@After
	public void tearDown() throws Exception {
		control.disconnect();
		tv.stop();
		// VuiConfig is static and outlives the test: back to its defaults
		VuiConfig.vuiType = "VUI_TYPE_RECOGNIZER";
		VuiConfig.vuiSocketPort = 9999;
	}

	/** The next event starting with prefix, skipping others; null after ms. */
	static String next(BlockingQueue<String> q, String prefix, long ms) throws InterruptedException {
		// The deadline is fixed once, so skipped events do not extend the wait; events that do not
		// match are consumed and lost.
		long end = System.currentTimeMillis() + ms;
		for (String e; (e = q.poll(end - System.currentTimeMillis(), MILLISECONDS)) != null;) {
			if (e.startsWith(prefix)) return e;
		}
		return null;
	}

	/** Connects the phone to the TV: both sides report it. */
	void connected() throws InterruptedException {
		control.connect("127.0.0.1");
		assertEquals("connect 0", next(phone, "connect", 10000));
		assertTrue(next(tv.events, "onConnectClient", 10000) != null);
	}

	@Test
	public void eachRoleHandsOutOnlyItsOwnOperate() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Made in the control settings from setUp, so the server operate is null.
		assertNull(new RecognizerTalk(context).getServerOperate()); // the phone's settings
		// With the recognizer role and the default port 9999, neither operate is handed out.
		TvStandIn.settings(context, "VUI_TYPE_RECOGNIZER", 9999);
		RecognizerTalk talk = new RecognizerTalk(context);
		assertNull(talk.getControlOperate());
		assertNull(talk.getServerOperate());
	}

	@Test
	public void scanReportsTheTvOnceWithItsNameUntilStopped() throws Exception {
		control.startScanner();
		assertEquals("found 127.0.0.1 TestTV", next(phone, "found", 10000));
		// No second found arrives within 2 s, so the TV is reported once per sweep.
		assertNull(next(phone, "found", 2000)); // the sweep of 127.0.0.1-254 is over
		control.stopScanner();
		// Gives the stop 200 ms before the scanner starts again.
		Thread.sleep(200);
		control.startScanner(); // a stopped scanner starts again
		assertEquals("found 127.0.0.1 TestTV", next(phone, "found", 10000));
		control.stopScanner();
	}

	@Test
	public void checkOfIpsAndOfOneIpReportsEachAndTheEnd() throws Exception {
		control.startCheckIp("127.0.0.1");
		// The single check gives one result and then its end within a second.
		assertEquals("check 127.0.0.1 true", next(phone, "check", 10000));
		assertEquals("end", next(phone, "end", 1000));
		// The list form reports each IP and then the same end.
		control.startCheckIps(new ArrayList(Arrays.asList("127.0.0.1")));
		assertEquals("check 127.0.0.1 true", next(phone, "check", 10000));
		assertEquals("end", next(phone, "end", 1000));
		control.startCheckIp("no-such-tv.invalid"); // a name that does not resolve ends the check
		// Only the end is awaited here; next skips any other line before it.
		assertEquals("end", next(phone, "end", 1000));
		control.startCheckIp("127.0.0.1"); // a check runs again after its end
		assertEquals("check 127.0.0.1 true", next(phone, "check", 10000));
		assertEquals("end", next(phone, "end", 1000));
		tv.stop();
		control.startCheckIp("127.0.0.1"); // no TV answers: false after the 5 s timeout
		assertEquals("check 127.0.0.1 false", next(phone, "check", 10000));
		assertEquals("end", next(phone, "end", 1000));
	}

	@Test
	public void connectAndDisconnectGiveTheirEventsAndErrorCodes() throws Exception {
		connected();
		control.disconnect();
		assertEquals("disconnect", next(phone, "disconnect", 10000));
		assertTrue(next(tv.events, "onDisconnectClient", 10000) != null);
		control.connect("no-such-tv.invalid");
		// A name that does not resolve gives connect result 1.
		assertEquals("connect 1", next(phone, "connect", 10000));
		tv.stop();
		control.connect("127.0.0.1");
		assertEquals("connect 2", next(phone, "connect", 10000));
	}

	@Test
	public void keysVolumeChannelMachineAndCustomDataReachTheOtherSide() throws Exception {
		connected();
		// Each key must give its own event in order, because next takes the first "on" event and
		// drops the rest.
		for (ControlKey key : ControlKey.values()) {
			control.doControl(key);
			assertEquals("onControlDone " + key, next(tv.events, "on", 10000));
		}
		control.doVolume("up", "5");
		assertEquals("onVolumeDone up 5", next(tv.events, "on", 10000));
		control.doChannel(null, "12");
		// The expected line has an empty value between two spaces where null was sent.
		assertEquals("onChannelDone  12", next(tv.events, "on", 10000));
		control.startMachine();
		assertEquals("onStartMachine", next(tv.events, "on", 10000));
		control.stopMachine();
		assertEquals("onStopMachine", next(tv.events, "on", 10000));
		control.sendCustomDataToServer("频道 列表");
		assertEquals("onReceivedCustomDataFromControl 频道 列表", next(tv.events, "on", 10000));
		// the TV sends in its own role; one JVM holds both roles, so the role is switched for it
		VuiConfig.vuiType = "VUI_TYPE_SERVER";
		// sendCustomDataToControl runs in the server role set just above; the role goes back to
		// control before the phone handles the data.
		tv.server.sendCustomDataToControl("已关机");
		VuiConfig.vuiType = "VUI_TYPE_CONTROL";
		assertEquals("custom 已关机", next(phone, "custom", 10000));
	}

	@Test
	public void serverAcceptsPhonesHeartbeatsAndDropsThemWhenStopped() throws Exception {
		// No phone has connected yet.
		assertFalse(tv.server.hasControlConnected());
		connected();
		assertTrue(tv.server.hasControlConnected());
		Socket raw = new Socket("127.0.0.1", VuiConfig.vuiSocketPort); // reads what the TV sends
		assertTrue(next(tv.events, "onConnectClient", 10000) != null);
		// The timeout makes the read fail after 5 s instead of waiting for ever.
		raw.setSoTimeout(5000);
		// The heartbeat arrives as a length-prefixed string that readUTF reads.
		assertEquals("##HB##", new DataInputStream(raw.getInputStream()).readUTF());
		tv.stop();
		// Stopping the server drops the phone, which sees a disconnect.
		assertEquals("disconnect", next(phone, "disconnect", 10000));
		assertNull(next(tv.events, "on", 1000)); // not the connection that wakes the stopping server
		raw.close();
	}

	/**
	 * These server-side callbacks are not used in the control role and stay empty.
	 */
	public void onStartMachine() {}
	public void onStopMachine() {}
	public void onControlDone(ControlKey key) {}
	public void onVolumeDone(String value, String arg) {}
	public void onChannelDone(String value, String arg) {}
	/**
	 * Each control callback adds one line whose first word is the prefix the tests wait for.
	 */
	public void onReceivedCustomDataFromServer(String data) { phone.add("custom " + data); }
	public void onDisconnect() { phone.add("disconnect"); }
	public void onConnectResult(int result) { phone.add("connect " + result); }
	public void onTestEnd() { phone.add("end"); }
	public void onCheckResult(String ip, boolean exists) { phone.add("check " + ip + " " + exists); }
	public void onScannerResult(String ip, String name) { phone.add("found " + ip + " " + name); }
}
