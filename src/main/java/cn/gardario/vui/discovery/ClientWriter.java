/*
 * A thread that takes strings from the connection's outbox in order and writes each with writeUTF,
 * flushing after every message so none waits in a buffer. It stops on the close sentinel, and a
 * write failure closes the connection and reports a disconnect.
 */
package cn.gardario.vui.discovery;

import cn.gardario.common.util.LogUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class ClientWriter extends Thread {

	public ClientWriter(ClientConnection connection, Socket socket) throws IOException {
		this.connection = connection;
		output = new DataOutputStream(socket.getOutputStream());
	}

	public void run() {
		try {
			while (connection.alive) {
				String message = null;
				try {
					// Blocks until send, the heartbeat task or close adds something, so an idle
					// connection still wakes once per heartbeat interval.
					message = (String) connection.outbox.take();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The sentinel from close is never written; it only releases take so the thread
				// can exit.
				if (message.equals("##SIGNAL_BLOCKING_OVER##"))
					break;
				if (output != null) {
					// writeUTF throws UTFDataFormatException, an IOException, when the encoded
					// string is longer than 65535 bytes, so such a message ends the connection.
					output.writeUTF(message);
					output.flush();
					LogUtil.i("RCService", "RCService ..send to " + connection.remoteAddress + " = " + message);
				}
			} // while
		} catch (IOException e) {
			e.printStackTrace();
			connection.close();
			if (connection.listener != null) {
				connection.listener.onClientDisconnected(connection, e.toString());
			}
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	final ClientConnection connection;
	private DataOutputStream output;
}
