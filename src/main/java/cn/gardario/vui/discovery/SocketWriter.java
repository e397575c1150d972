/*
 * Client-side writer thread. It takes strings from the owner's sendQueue, wraps each in a header
 * built from the owner's host and extraParams, and writes the result with writeUTF. The server's
 * dispatch methods split this header form apart again. A sentinel ends the thread, and a write
 * error while running closes the owner and reports code 2.
 */
package cn.gardario.vui.discovery;

import cn.gardario.common.util.LogUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class SocketWriter extends Thread {

	private DataOutputStream output;

	private ScanListener listener;

	final RcClient owner;

	private boolean running;

	public SocketWriter(RcClient owner, Socket socket, ScanListener listener)
			throws IOException {
		this.owner = owner;
		this.output = new DataOutputStream(socket.getOutputStream());
		this.listener = listener;
		this.running = true;
	}

	public void stopRunning() {
		this.running = false;
	}

	public void run() {

		try {
			while (running) {
				String signal = null;
				try {
					signal = owner.sendQueue.take();// blocking for queue
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The sentinel is never sent; it only releases take so the thread can exit.
				if (signal.equals("##SIGNAL_BLOCKING_OVER##"))
					break;

				if (output != null) {
					// The header is rebuilt for every message, so a change to host or extraParams
					// applies to the next send; for example body "PLAY" goes out as ##HEADER##,
					// the header, ##CONTENT##PLAY.
					signal = "##HEADER##" + MessageEncoder.buildHeader(owner.host, owner.extraParams) + "##CONTENT##"
							+ signal;

					output.writeUTF(signal);
					output.flush();
					LogUtil.i("RCClient", "send " + signal);
				}

			}// while
		} catch (IOException e) {
			e.printStackTrace();
			if (running) {
				owner.close();
				if (listener != null) {
					listener.onDisconnect(2, e.toString());
				}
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
}
