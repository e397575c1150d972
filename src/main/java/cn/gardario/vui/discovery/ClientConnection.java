/*
 * Represents one accepted TCP client on the server side. The constructor starts three threads: a
 * reader that hands each incoming string to one of the dispatch methods, a writer that drains the
 * outbox onto the socket, and a heartbeat task that adds a heartbeat to the outbox every interval.
 * All three loop while alive is true, and close clears it and wakes the writer with a sentinel. An
 * incoming string may carry a JSON header between the ##HEADER## and ##CONTENT## markers, and
 * heartbeats are filtered out before the listener sees anything.
 */
package cn.gardario.vui.discovery;

import cn.gardario.common.util.LogUtil;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientConnection {

	/**
	 * onClientConnected runs before the reader and writer exist, so anything the listener sends
	 * here is only queued and goes out once the writer starts; ServerLoop replaces the 100 s
	 * timeout and 2 s interval right after construction.
	 */
	public ClientConnection(Socket socket, String sign, ReceiveCallback listener) throws IOException {
		socketTimeout = 100000;
		heartbeatInterval = 2000;
		alive = true;
		outbox = new LinkedBlockingQueue();
		this.socket = socket;
		remoteAddress = socket.getInetAddress().getHostAddress();
		this.sign = sign;
		this.listener = listener;
		socket.setKeepAlive(true);
		socket.setSoTimeout(socketTimeout);
		if (this.listener != null)
			this.listener.onClientConnected(this);
		reader = new ClientReader(this, socket);
		reader.start();
		writer = new ClientWriter(this, socket);
		writer.start();
		(new Thread(new HeartbeatTask(this))).start();
	}

	/**
	 * Dispatches without checking the sign. For example "##HEADER##{...}##CONTENT##hello" delivers
	 * the parsed header extras and "hello", while a bare "##HB##" or a header whose body is
	 * "##HB##" reaches no listener.
	 */
	void dispatchMessage(String str) {
		if (str.startsWith("##HEADER##")) {
			int contentHeaderPos = str.indexOf("##CONTENT##");
			String jsonHeader = str.substring("##HEADER##".length(), contentHeaderPos);
			String extPart = str.substring(contentHeaderPos + "##CONTENT##".length());

			JSONObject headerObj;
			try {
				headerObj = new JSONObject(jsonHeader);
				if (!"##HB##".equals(extPart) && listener != null) {
					listener.onReceived(this, MessageEncoder.parseExtras(headerObj), extPart);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (!"##HB##".equals(str) && listener != null) {
			listener.onReceived(this, null, str);
		}
	}

	/**
	 * A header's "sign" must equal ours unless our sign is "CCC095D7"; a plain message must start
	 * with our sign, which is stripped, so "abcPLAY" with sign "abc" delivers "PLAY". On a
	 * mismatch "#INVALIDSIGN#" is queued back, which SocketReader treats as a forced disconnect. A
	 * header without "sign" throws JSONException and gets no reply.
	 */
	final void verifyAndDispatch(String str) {
		if (str.startsWith("##HEADER##")) {
			int contentHeaderPos = str.indexOf("##CONTENT##");
			String jsonHeader = str.substring("##HEADER##".length(), contentHeaderPos);
			String extPart = str.substring(contentHeaderPos + "##CONTENT##".length());

			JSONObject headerObj;
			try {
				headerObj = new JSONObject(jsonHeader);
				String remoteSign = headerObj.getString("sign");
				LogUtil.d("RCService", "sign = " + remoteSign + "-mSign=" + sign);
				if (!remoteSign.equals(sign) && !"CCC095D7".equals(sign)) {
					LogUtil.d("RCService", "INVALIDSIGN sign = " + remoteSign + "-mSign=" + sign);
					send("#INVALIDSIGN#");
				} else if (!"##HB##".equals(extPart) && listener != null) {
					listener.onReceived(this, MessageEncoder.parseExtras(headerObj), extPart);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (str.startsWith(sign)) {
			String msg = str.substring(sign.length());
			if (!"##HB##".equals(msg) && listener != null)
				listener.onReceived(this, null, msg);
		} else {
			send("#INVALIDSIGN#");
		}
	}

	/**
	 * alive is cleared first so every loop stops, then the sentinel releases the writer blocked in
	 * take, and closing the socket makes a blocked readUTF throw so the reader ends; both reader
	 * and writer may call this.
	 */
	final void close() {
		alive = false;
		outbox.offer("##SIGNAL_BLOCKING_OVER##");
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void setSoTimeout(int socketTimeout) throws IOException {
		this.socketTimeout = socketTimeout;
		socket.setSoTimeout(socketTimeout);
	}

	/**
	 * Never blocks: the queue is unbounded, and the writer sends strings in the order they were
	 * queued.
	 */
	public void send(String str) {
		outbox.offer(str);
	}

	protected boolean isClosed() {
		return !alive;
	}

	public Socket getSocket() {
		return socket;
	}

	/**
	 * The heartbeat task reads this field before each sleep, so a new value applies from its next
	 * cycle.
	 */
	protected void setHeartbeatInterval(int heartbeatInterval) {
		this.heartbeatInterval = heartbeatInterval;
	}

	private Socket socket;
	private int socketTimeout;
	String remoteAddress;
	String sign;
	ReceiveCallback listener;
	int heartbeatInterval;
	boolean alive;
	/**
	 * Filled by send, the heartbeat task and close, and drained only by ClientWriter.
	 */
	BlockingQueue outbox;
	private ClientReader reader;
	private ClientWriter writer;
	/**
	 * The listener is cleared before close, so the reader and writer, which check it before
	 * calling onClientDisconnected, report nothing for a server-initiated shutdown.
	 */
	protected void release() {
		listener = null;
		close();
	}
}
