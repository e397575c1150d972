package cn.gardario.vui.discovery;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;

/**
 * Opens the socket and starts the receiver and sender threads for one test run.
 */
class IpTestInitTask implements Runnable {
    final IpListTester owner;
    final ArrayList ips;

    IpTestInitTask(IpListTester owner, ArrayList ips) {
        this.owner = owner;
        this.ips = ips;
    }

    public void run() {
        try {
            // Each run binds a new socket: the last stop closes its own on another thread, which
            // may run only after this start. Port 0 binds a free port, which the stop datagram is
            // then sent to.
            owner.socket = new DatagramSocket(null);
            owner.socket.setReuseAddress(true);
            owner.socket.bind(new InetSocketAddress(owner.localPort));
            owner.localPort = owner.socket.getLocalPort();
            // One 1024-byte buffer is shared by every receive; longer datagrams are cut off.
            owner.receivePacket = new DatagramPacket(new byte[1024], 1024);
        } catch (SocketException e) {
            e.printStackTrace();
            // The test is over, so a later start runs again; only onStopped is reported.
            owner.running = false;
            if (owner.listener != null) {
                owner.listener.onStopped();
            }
            return;
        }
        new IpReceiver(owner).start();
        new IpSender(owner, ips).start();
    }
}
