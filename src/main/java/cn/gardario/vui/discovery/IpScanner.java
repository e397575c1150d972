package cn.gardario.vui.discovery;

import cn.gardario.common.util.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans the /24 of the local address: sends the probe IpSender sends to every host, then reports
 * each host whose reply carries "#identity#" once, as onDeviceFound(6, address, extras). The socket
 * takes a free local port, so a server on the same machine can hold the service port. Each start
 * ends the scan before it and searches anew.
 */
public class IpScanner {
	String identity, expectedSign;
	ScanListener listener;
	HashMap headers;
	DatagramSocket socket;
	boolean running;

	public IpScanner(String identity) {
		this.identity = identity;
		expectedSign = "#" + identity + "#";
	}

	public void setListener(ScanListener listener) {
		this.listener = listener;
	}

	public void setHeaders(HashMap headers) {
		this.headers = headers;
	}

	public void start(final String localIp, final int port) {
		// Closes the previous socket, which ends the previous scan thread.
		stop();
		try {
			socket = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
			return;
		}
		running = true;
		// The thread keeps its own socket, so a later start that replaces the field still ends it
		// by closing it.
		final DatagramSocket s = socket;
		new Thread() {
			public void run() {
				scan(s, localIp, port);
			}
		}.start();
	}

	void scan(DatagramSocket socket, String localIp, int port) {
		HashSet found = new HashSet();
		try {
			byte[] probe = MessageEncoder.encode(identity, headers).getBytes("UTF-8");
			String prefix = localIp.substring(0, localIp.lastIndexOf('.') + 1);
			for (int i = 1; i < 255 && running; i++) {
				// A 5 ms gap between probes, about 1.3 s for all 254.
				Thread.sleep(5);
				socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(prefix + i), port));
			}
			DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
			while (running) {
				socket.receive(packet);
				String res = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
				try {
					JSONObject json = new JSONObject(res);
					// A reply without "sign" throws JSONException and is logged; found.add makes
					// repeat replies from one address silent.
					if (expectedSign.equals(json.getString("sign")) && found.add(packet.getAddress())
							&& listener != null) {
						listener.onDeviceFound(6, packet.getAddress(), MessageEncoder.parseExtras(json));
					}
				} catch (JSONException e) {
					LogUtil.d("IpScanner", "not a reply: " + res);
				}
			}
		} catch (Exception e) {
			// A stopped or superseded scan ends on its closed socket; that is no error.
			if (!socket.isClosed())
				e.printStackTrace();
		}
	}

	public void stop() {
		running = false;
		// Closing the socket unblocks a receive in progress with an exception.
		if (socket != null)
			socket.close();
	}
}
