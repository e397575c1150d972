package cn.gardario.vui.discovery;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends a local "#STOP#" datagram, then closes the socket.
 */
class StopSignalTask implements Runnable {
    // The socket and port of the run that stopped, taken at the stop: by the time this runs, a
    // new run may have bound a socket of its own.
    final DatagramSocket socket;
    final int port;

    StopSignalTask(IpListTester owner) {
        socket = owner.socket;
        port = owner.localPort;
    }

    public void run() {
        try {
            byte[] data = "#STOP#".getBytes("UTF-8");
            DatagramPacket stopPacket = new DatagramPacket(data, data.length);
            stopPacket.setPort(port);
            stopPacket.setAddress(InetAddress.getByName("127.0.0.1"));
            // The datagram is sent before the close, so the blocked receiver wakes on data instead
            // of only on the close.
            if (socket != null) {
                socket.send(stopPacket);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (socket != null) {
            socket.close();
        }
    }
}
