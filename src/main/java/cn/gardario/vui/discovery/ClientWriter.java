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
				String s = null;
				try {
					s = (String) connection.outbox.take();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (s.equals("##SIGNAL_BLOCKING_OVER##"))
					break;
				if (output != null) {
					output.writeUTF(s);
					output.flush();
					LogUtil.i("RCService", "RCService ..send to " + connection.remoteAddress + " = " + s);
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
