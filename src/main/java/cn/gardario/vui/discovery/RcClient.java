/*
 * Holds one TCP remote-control connection. connect stores the listener and runs RcConnectTask on a
 * new thread, which opens the socket and starts the reader and writer. send only offers the
 * command to the unbounded sendQueue, so it does not block. close clears connected, ending the
 * heartbeat loop, stops reader and writer, queues a wake-up marker, closes the socket and reports
 * onDisconnect.
 */
package cn.gardario.vui.discovery;

import cn.gardario.common.util.LogUtil;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RcClient {

    Socket socket;
    int connectTimeout = 30000;
    int soTimeout = 100000;
    int heartbeatInterval = 2000;
    HashMap extraParams;
    ScanListener listener;
    String host;
    /**
     * RcConnectTask sets this true again on each connect.
     */
    boolean connected = true;
    BlockingQueue<String> sendQueue = new LinkedBlockingQueue<String>();
    SocketWriter writer;
    SocketReader reader;

    public RcClient(String host) {
        this.host = host;
    }

    public void release() {
        // The listener is cleared before close so release reports no disconnect.
        listener = null;
        close();
    }

    public void setExtraParams(HashMap params) {
        extraParams = params;
    }

    public void send(String cmd) {
        sendQueue.offer(cmd);
    }

    public void connect(final String host, final int port, ScanListener listener) {
        this.listener = listener;

        new Thread(new RcConnectTask(this,host,port)).start();
    }

    public void close() {
        connected = false;
        if (writer != null) {
            writer.stopRunning();
        }
        if (reader != null) {
            reader.stopRunning();
        }
        // Wakes up a writer blocked on the queue
        sendQueue.offer("##SIGNAL_BLOCKING_OVER##");
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (listener != null) {
            LogUtil.e("RCClient", "Client Initiative Disconnect");
            listener.onDisconnect(7, "RECEIVING...CLIENT DISCONNECT");
        }
    }
}
