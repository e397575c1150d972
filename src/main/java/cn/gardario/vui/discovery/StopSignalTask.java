package cn.gardario.vui.discovery;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;

/**
 * Sends a local "#STOP#" datagram, then closes the socket.
 */
class StopSignalTask implements Runnable {
    final IpTester2 owner;

    StopSignalTask(IpTester2 owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            byte[] data = "#STOP#".getBytes("UTF-8");
            DatagramPacket stopPacket = new DatagramPacket(data, data.length);
            stopPacket.setPort(owner.localPort);
            stopPacket.setAddress(InetAddress.getByName("127.0.0.1"));
            // The datagram is sent before the close, so the blocked receiver wakes on data instead
            // of only on the close.
            if (owner.socket != null) {
                owner.socket.send(stopPacket);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (owner.socket != null) {
            owner.socket.close();
        }
    }
}
