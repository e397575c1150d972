/*
 * Opens an RcClient's TCP connection on its own thread, then keeps it alive with heartbeats. It
 * resets connected and empties sendQueue, connects within connectTimeout, sets keep-alive and
 * soTimeout, and starts the reader and writer before reporting result 0. An unknown host gives 1
 * and other I/O errors give 2, each after closing the client. After success, "##HB##" is queued
 * every heartbeatInterval ms until close clears connected.
 */
package cn.gardario.vui.discovery;

import cn.gardario.common.util.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

class RcConnectTask implements Runnable {
    final RcClient owner;
    final String host;
    final int port;

    RcConnectTask(RcClient owner, String host, int port) {
        this.owner = owner;
        this.host = host;
        this.port = port;
    }

    public void run() {
        try {
            owner.connected = true;
            // Drops commands and any wake-up marker queued before this connect.
            owner.sendQueue.clear();
            LogUtil.i("RCClient", "try to connect " + host + ":" + port);
            // Only a null host reaches the else branch, which reports 1 without opening a socket.
            if (host != null && port + "" != null) {
                owner.socket = new Socket();

                InetSocketAddress remoteAddr = new InetSocketAddress(host, port);
                owner.socket.connect(remoteAddr, owner.connectTimeout);
                owner.socket.setKeepAlive(true);
                owner.socket.setSoTimeout(owner.soTimeout);
                owner.reader = new SocketReader(owner, owner.socket, owner.listener);
                owner.reader.start();
                owner.writer = new SocketWriter(owner, owner.socket, owner.listener);
                owner.writer.start();
                if (owner.listener != null) {
                    // Code 0 passed to onConnectResult means connected.
                    owner.listener.onConnectResult(0, null);
                }
                LogUtil.i("RCClient", "connect success");
            } else {
                if (owner.listener != null) {
                    owner.listener.onConnectResult(1, "connect fail");
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // close reports onDisconnect(7, ...) to a set listener first, so a failed connect
            // gives both a disconnect and a connect result.
            owner.close();
            if (owner.listener != null) {
                owner.listener.onConnectResult(1, e.toString());
            }
            return;
        } catch (IOException e) {
            owner.close();
            e.printStackTrace();
            if (owner.listener != null) {
                owner.listener.onConnectResult(2, e.toString());
            }
            return;
        }
        // Heartbeat until the connection is closed
        while (owner.connected) {
            owner.send("##HB##");
            try {
                Thread.sleep(owner.heartbeatInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
