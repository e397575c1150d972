/*
 * Runs on its own thread as the server's main loop. It starts UDP discovery on the same port,
 * opens the listening socket, reports a status to the listener and then accepts clients until the
 * server's running flag is cleared. Each accepted socket becomes a ClientConnection with the
 * server's timeout and heartbeat settings, added to the shared clients list under its lock. Closed
 * clients are pruned before each accept.
 */
package cn.gardario.vui.discovery;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

class ServerLoop implements Runnable {

	ServerLoop(TcpServer server, int port, ReceiveCallback listener) {
		this.server = server;
		this.port = port;
		this.listener = listener;
	}

	public void run() {
		server.running = true;
		server.port = port;

		// The responder is built only once per server and keeps the config map it was given, so a
		// later setConfig does not reach it.
		if (server.udpResponder == null) {
			server.udpResponder = new UdpResponder(server.sign, server.config, listener);
		}

		server.udpResponder.start(server.port);

		try {
			// Status codes: 0 started, 1 bind failed, 2 socket option failed, 3 accept failed;
			// only code 3 keeps the loop going.
			server.serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onStatus(1,
						"语音助手启动失败：端口占用");
			}
			return;
		}
		try {
			server.serverSocket.setReuseAddress(true);
		} catch (SocketException e) {
			e.printStackTrace();
			if (listener != null)
				listener.onStatus(2,
						"语音助手启动失败：服务异常");
			return;
		}
		if (listener != null)
			listener.onStatus(0, null);

		while (server.running) {
			server.removeClosedClients();
			Socket socket;
			try {
				socket = server.serverSocket.accept();
				// stop() wakes accept() with a connection of its own, which is no client
				if (!server.running) {
					socket.close();
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onStatus(3,
							"语音助手启动失败：连接异常");
				}
				// After stop closes the listening socket, accept throws here, and the cleared
				// running flag then ends the loop.
				continue;
			}

			ClientConnection connection = null;
			try {
				connection = new ClientConnection(socket, server.sign, listener);
				// These run after the constructor and replace its fixed 100 s timeout and 2 s
				// heartbeat with the server's values.
				connection.setSoTimeout(server.socketTimeout);
				connection.setHeartbeatInterval(server.heartbeatInterval);
				synchronized (server.clients) {
					server.clients.add(connection);
				}
			} catch (Exception e) {
				// A failure while building or setting up the connection closes the socket, and the
				// connection is not added to the list.
				e.printStackTrace();
				try {
					socket.close();
				} catch (IOException ee) {
					ee.printStackTrace();
				}
			}
		}

	}

	final TcpServer server;
	final int port;
	final ReceiveCallback listener;
}
