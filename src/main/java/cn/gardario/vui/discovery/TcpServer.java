/*
 * Entry point for the discovery server. start runs ServerLoop on a new thread, which sets the
 * listening socket, port and UDP responder; stop shuts these down along with every client. The
 * clients list is shared between the accept thread and callers of stop, and it is locked while
 * iterating or removing. socketTimeout and heartbeatInterval are copied into each new connection.
 */
package cn.gardario.vui.discovery;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TcpServer {
	UdpResponder udpResponder;
	ServerSocket serverSocket;
	List clients = new ArrayList();
	String sign;
	int port;
	boolean running = true;
	int socketTimeout = 100000;
	int heartbeatInterval = 2000;
	HashMap config;

	public TcpServer(String sign) {
		this.sign = sign;

	}

	/**
	 * Closed connections are collected first and removed after the scan, because removing inside
	 * the indexed loop would skip the element after each one removed.
	 */
	final void removeClosedClients() {
		List closed = new ArrayList();

		if (clients != null && clients.size() > 0) {
			synchronized (clients) {
				for (int i = 0; i < clients.size(); i++) {
					ClientConnection connection = (ClientConnection) clients.get(i);

					if (connection.isClosed()) {
						closed.add(connection);
					}
				}
				clients.removeAll(closed);
			}
		}
	}

	/**
	 * running is cleared first so the accept thread, woken by the local connection, closes it and
	 * leaves the loop. Then the listening socket closes, and each client is released, which marks
	 * it closed at once and drops its listener. The final prune therefore removes every released
	 * client.
	 */
	public void stop() {
		running = false;

		if (udpResponder != null) {
			udpResponder.stop();
		}

		try {
			Socket fakeClient = new Socket("127.0.0.1", port);
			if (serverSocket != null) {
				serverSocket.close();
			}
			fakeClient.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (clients != null && clients.size() > 0) {
			synchronized (clients) {
				for (int i = 0; i < clients.size(); i++) {
					ClientConnection connection = (ClientConnection) clients.get(i);
					connection.release();
				}
			}
		}
		removeClosedClients();
	}

	public void start(int port, ReceiveCallback listener) {
		new Thread(new ServerLoop(this, port, listener)).start();
	}

	/**
	 * Reaches only a responder built after this call, because ServerLoop gives UdpResponder the
	 * map that config holds at that moment.
	 */
	public void setConfig(HashMap config) {
		this.config = config;

	}
}
