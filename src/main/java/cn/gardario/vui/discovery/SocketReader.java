/*
 * Client-side reader thread for an RcClient. It reads writeUTF strings from the server, drops
 * heartbeats, treats an invalid-sign reply as a forced disconnect and passes every other string to
 * the ScanListener. It reports disconnect code 4 for a rejected sign, 3 when the server closed the
 * stream and 2 for other I/O errors.
 */
package cn.gardario.vui.discovery;

import cn.gardario.common.util.LogUtil;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

public class SocketReader extends Thread {

	private DataInputStream input;

	private ScanListener listener;

	private boolean running;

	final RcClient owner;

	public SocketReader(RcClient owner, Socket socket, ScanListener listener) throws IOException {
		this.owner = owner;
		input = new DataInputStream(socket.getInputStream());
		this.listener = listener;
		this.running = true;
	}

	/**
	 * The loop only rechecks the flag after a read returns; if the flag is cleared before the
	 * socket closes, the resulting exception is not reported as a disconnect.
	 */
	public void stopRunning() {
		this.running = false;
	}

	public void run() {
		try {
			while (running) {
				if (input != null) {
					String received = input.readUTF();
					LogUtil.i("RCClient", "receive " + received);
					if (received.equals("##HB##")) continue;
					// ClientConnection sends this when our sign fails its check; it is reported as
					// code 4 with an empty message.
					if (received.equals("#INVALIDSIGN#")) {
						owner.close();
						if (listener != null) listener.onDisconnect(4, "");
						continue;
					}

					if (listener != null) {
						listener.onReceived(received);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (running) {
				owner.close();
				if (listener != null) {
					// readUTF throws EOFException when the stream ends, which means the server
					// closed its side.
					if (e instanceof EOFException) {
						listener.onDisconnect(3,
								"RECEIVING...REMOTE DISCONNECT");
					} else {
						listener.onDisconnect(2, e.toString());
					}
				}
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
}
