/*
 * A thread that reads writeUTF strings from one client socket and passes each one to its
 * connection. It uses sign-checked dispatch unless the connection's sign is one fixed value. Any
 * IOException, such as a read timeout or the peer closing, ends the loop, closes the connection
 * and reports a disconnect.
 */
package cn.gardario.vui.discovery;

import cn.gardario.common.util.LogUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

public class ClientReader extends Thread {

	public ClientReader(ClientConnection connection, Socket socket) throws IOException {
		this.connection = connection;
		input = new DataInputStream(socket.getInputStream());
	}

	public void run() {
		try {
			while (connection.alive) {
				if (input != null) {
					// Blocks for a two-byte length and that many bytes of modified UTF-8; silence
					// longer than the socket timeout throws SocketTimeoutException, an
					// IOException, and so ends the connection.
					String inputStr = input.readUTF();
					LogUtil.i("RCService", "RCService ..received from " + connection.remoteAddress + " = " + inputStr);
					if (!"letv".equals(connection.sign)) {
						connection.verifyAndDispatch(inputStr);
					} else {
						connection.dispatchMessage(inputStr);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();

			connection.close();
			if (connection.listener != null) {
				connection.listener.onClientDisconnected(connection, e.toString());
			}
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	final ClientConnection connection;

	private DataInputStream input;
}
