/*
 * Discovery thread for UdpResponder: it binds a datagram socket on the responder's port and
 * answers requests while running is set. A "#RCSCAN#" probe always gets "#RCRCV#". Other text is
 * read as JSON with a "sign" field, or otherwise as a bare sign, and it gets an encoded reply when
 * the sign matches or the responder accepts any sign. Each accepted request is also reported to
 * the listener with the sender's address, and a socket error ends the thread with status 4.
 */
package cn.gardario.vui.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

public class UdpRequestLoop extends Thread {

	public UdpRequestLoop(UdpResponder responder) {
		super();
		this.responder = responder;
	}

	public void run() {
		String msg;
		String request;
		boolean result;
		try {
			responder.socket = new DatagramSocket(responder.port);
			// One buffer is reused for every receive, and each request is decoded before the next
			// receive overwrites it.
			responder.packet = new DatagramPacket(new byte[1024], 1024);
			for (; responder.running;) {
				responder.socket.receive(responder.packet);
				byte data[] = responder.packet.getData();
				int size = responder.packet.getLength();
				InetAddress ipInet = responder.packet.getAddress();
				int port = responder.packet.getPort();
				// getLength gives the bytes actually received, so decoding stops there and not at
				// the end of the buffer.
				request = new String(data, 0, size, "UTF-8");
				result = false;
				msg = null;
				if ("#RCSCAN#".equals(request)) {
					result = true;
					msg = "#RCRCV#";
					if (responder.listener != null) {
						responder.listener.onIpResult(ipInet, null);
					}
				} else {
					try {
						JSONObject json = new JSONObject(request);
						String sign = json.getString("sign");
						// A sign is accepted when it equals ours or when ours is one of two fixed
						// values that accept any sender; the reply carries the sender's sign, so
						// {"sign":"abc"} with our sign "abc" gets encodeReply("abc", config).
						if (responder.sign.equals(sign) || "letv".equals(responder.sign)
								|| "CCC095D7".equals(responder.sign)) {
							result = true;
							if (responder.listener != null) {
								responder.listener.onIpResult(ipInet, MessageEncoder.parseExtras(json));
							}
							msg = MessageEncoder.encodeReply(sign, responder.config);
						}
					} catch (JSONException e) {
						// plain-text request: the message itself is the sign
						if (responder.sign.equals(request) || "letv".equals(responder.sign)
								|| "CCC095D7".equals(responder.sign)) {
							result = true;
							if (responder.listener != null) {
								responder.listener.onIpResult(ipInet, null);
							}
							msg = MessageEncoder.encodeReply(request, responder.config);
						}
					}
				}
				// A rejected request gets no datagram back.
				if (result) {
					byte sendByte[] = msg.getBytes("UTF-8");
					DatagramPacket packet = new DatagramPacket(sendByte, sendByte.length);
					packet.setAddress(ipInet);//server sendto client
					packet.setPort(port);

					// The reply goes to the address and port the request came from.
					responder.socket.send(packet);
				}
			}
		} catch (SocketException e) {
			// Also reached on stop when the socket closes while receive is blocked.
			e.printStackTrace();
			if (responder.listener != null) {
				responder.listener.onStatus(4, e.toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (responder.listener != null) {
				responder.listener.onStatus(4, e.toString());
			}
		}
	}

	final UdpResponder responder;
}
