/*
 * Tests the phone-TV link over loopback: TcpServer with RcClient, TransferData on its own, then
 * UdpResponder with IpScanner and IpListTester. Each test reserves a free port by binding port 0
 * and closing the socket, starts the TV side on that port and then drives the phone side.
 * Callbacks arrive on other threads, and Events turns each one into a line of text in a queue that
 * the test thread reads with a deadline. A second client built with a different sign runs beside
 * the matching one, to show it is refused or gets no reply.
 */
package cn.gardario.vui.discovery;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import cn.gardario.vui.util.TransferData;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The phone-TV wire rules: frame header and sign check, TransferData, probe and reply. */
@RunWith(RobolectricTestRunner.class)
public class LinkProtocolTest {

	/** Records each callback as a line of text. */
	static class Events implements ScanListener, ReceiveCallback {
		/**
		 * Filled from the callback threads; a blocking queue lets next wait with a timeout on the
		 * test thread.
		 */
		final LinkedBlockingQueue<String> q = new LinkedBlockingQueue<String>();
		/**
		 * Set by onClientConnected so the test can send from the server's side of the connection.
		 */
		ClientConnection client;

		public void onStopped() { q.add("stopped"); }
		/**
		 * Only the result code is recorded and the message is dropped, so the assertions compare
		 * codes alone.
		 */
		public void onConnectResult(int result, String message) { q.add("error " + result); }
		/**
		 * Unlike the frame callback below, this reads extras without a null check, so a found
		 * device must carry extras.
		 */
		public void onDeviceFound(int result, InetAddress host, HashMap extras) {
			q.add("found " + result + " " + host.getHostAddress() + " " + extras.get("NAME"));
		}
		public void onReceived(String data) { q.add("data " + data); }
		public void onHostTested(String ip, boolean exists) { q.add("tested " + ip + " " + exists); }
		public void onTestStopped() { q.add("testEnd"); }
		public void onDisconnect(int result, String message) { q.add("warning " + result); }
		public void onStatus(int status, String ip) { q.add("status " + status); }
		public void onClientConnected(ClientConnection conn) { client = conn; }
		public void onReceived(ClientConnection conn, HashMap extras, String text) {
			// A frame without a header is recorded with the name "null".
			q.add("frame " + (extras == null ? null : extras.get("NAME")) + " " + text);
		}
		public void onClientDisconnected(ClientConnection conn, String message) { q.add("gone"); }
		public void onIpResult(InetAddress address, HashMap extras) {
			q.add("probed " + address.getHostAddress() + " " + extras.get("NAME"));
		}

		/** The next event starting with prefix, skipping others; null after 10 s. */
		String next(String prefix) throws InterruptedException {
			// The deadline is fixed once, so skipped events do not lengthen the 10 s wait; once it
			// passes, poll gets a zero or negative wait and returns null at once if the queue is
			// empty.
			long end = System.currentTimeMillis() + 10000;
			for (String e; (e = q.poll(end - System.currentTimeMillis(), MILLISECONDS)) != null;) {
				// Events that do not match are taken off the queue and lost, so a later next
				// cannot see them.
				if (e.startsWith(prefix)) return e;
			}
			return null;
		}
	}

	/**
	 * A one-entry map used as the phone's header and as the TV's reply extras; it is a raw HashMap
	 * to match the callback signatures.
	 */
	static HashMap name(String name) {
		HashMap map = new HashMap();
		map.put("NAME", name);
		return map;
	}

	@Test
	public void framesCarryTheHeaderAndTheServerChecksTheSign() throws Exception {
		// Binding port 0 lets the system pick a free port, and closing it frees the port for the
		// server.
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		Events tv = new Events(), phone = new Events(), stranger = new Events();
		TcpServer server = new TcpServer("tv");
		server.start(port, tv);
		// The server must report status 0 before a client connects.
		assertEquals("status 0", tv.next("status"));

		RcClient client = new RcClient("tv");
		// These extras travel in the frame header, so the TV sees NAME Phone with the text.
		client.setExtraParams(name("Phone"));
		client.connect("127.0.0.1", port, phone);
		// The phone waits for connect result 0 before it sends.
		assertEquals("error 0", phone.next("error"));
		client.send("hello");
		assertEquals("frame Phone hello", tv.next("frame"));
		// This replies on the connection object captured by onClientConnected.
		tv.client.send("reply");
		assertEquals("data reply", phone.next("data"));

		new RcClient("CCC095D7").connect("127.0.0.1", port, stranger); // the built-in sign is no pass
		// Waiting for the exact prefix "warning 4" skips any other event the refused client
		// reports first.
		assertEquals("warning 4", stranger.next("warning 4"));
		assertNull(stranger.q.poll(1000, MILLISECONDS)); // the refusal is no data

		client.close();
		// Closing the client gives code 7 on the phone and a disconnect on the server.
		assertEquals("warning 7", phone.next("warning"));
		assertEquals("gone", tv.next("gone"));
		server.stop();
	}

	@Test
	public void transferDataSurvivesTheRoundTrip() throws Exception {
		// Once encoded, this text is longer than the 76 characters after which DEFAULT Base64
		// breaks a line, so the data carries newlines.
		String text = "音量 up###5, long enough for Base64 to break its output into lines";
		TransferData sent = new TransferData();
		sent.setType("PROTOCAL_VOLUME_OP");
		// Flag 0 is Base64.DEFAULT, which adds those line breaks.
		sent.setData(Base64.encodeToString(text.getBytes("utf8"), 0));
		TransferData received = new TransferData();
		received.readString(sent.toString());
		assertEquals("PROTOCAL_VOLUME_OP", received.getType());
		assertEquals(text, new String(Base64.decode(received.getData(), 0), "utf8"));

		TransferData talk = new TransferData(); // data as it is: a talk result with a path
		// Quotes and a backslash are set as they are, not encoded, and must come back unchanged.
		talk.setData("{\"text\":\"C:\\tv\"}");
		received.readString(talk.toString());
		assertEquals(talk.getData(), received.getData());

		TransferData heartbeat = new TransferData();
		// The heartbeat is not a TransferData message, and parsing it leaves the type empty rather
		// than null.
		heartbeat.readString("##HB##");
		assertEquals("", heartbeat.getType());
	}

	@Test
	public void scanOfTheWifiSubnetAndCheckOfAnIpReportTheAnsweringTv() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// The same free-port step as above, for UDP.
		DatagramSocket free = new DatagramSocket(0);
		int port = free.getLocalPort();
		free.close();
		Events tv = new Events(), phone = new Events(), stranger = new Events();
		// The responder answers probes with NAME TestTV and reports each probe it accepts to tv.
		UdpResponder responder = new UdpResponder("tv", name("TestTV"), tv);
		responder.start(port);

		IpScanner scanner = new IpScanner("tv");
		scanner.setHeaders(name("Phone"));
		scanner.setListener(phone);
		IpScanner other = new IpScanner("CCC095D7"); // the built-in sign gets no reply
		other.setListener(stranger);
		scanner.start(NetworkUtil.getIpAddress(context), port);
		other.start(NetworkUtil.getIpAddress(context), port);

		// The phone gets code 6 with the TV's name, and the TV sees the phone's header.
		assertEquals("found 6 127.0.0.1 TestTV", phone.next("found"));
		assertEquals("probed 127.0.0.1 Phone", tv.next("probed"));
		Thread.sleep(2000); // both sweeps of 127.0.0.1-254 are over
		// After the sweep neither scanner has any further event: the phone found the TV only once,
		// and the stranger got nothing.
		assertTrue(phone.q.isEmpty());
		assertTrue(stranger.q.isEmpty());
		scanner.stop();
		other.stop();

		IpListTester tester = new IpListTester("tv");
		tester.setListener(phone);
		ArrayList ips = new ArrayList(Arrays.asList("127.0.0.1"));
		// The second port is the responder's, already bound, and the tester stops with onStopped.
		tester.startTest(port, port, ips, 2000); // the TV holds the port
		assertEquals("stopped", phone.next("stopped"));
		// With 0 the system picks the second port, and the tester reports the IP and then its end.
		tester.startTest(port, 0, ips, 2000); // a free one
		assertEquals("tested 127.0.0.1 true", phone.next("tested"));
		assertEquals("testEnd", phone.next("testEnd"));
		responder.stop();
	}
}
