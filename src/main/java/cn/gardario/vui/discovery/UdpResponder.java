/*
 * Holds the state it shares with its UdpRequestLoop thread: port, sign, config, listener, the
 * running flag, and the socket and packet the loop creates. start launches the loop. stop clears
 * running and sends "#STOP#" to the local port so a blocked receive returns and sees the flag,
 * then closes the socket.
 */
package cn.gardario.vui.discovery;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;

public class UdpResponder {


    public UdpResponder(String sign, HashMap cfg, ReceiveCallback listener)
    {
        this.sign = sign;
        config = cfg;
        this.listener = listener;
    }

    public void stop()
    {
        running = false;
        try {
            // This datagram's content serves only to wake the receive call in the loop.
            byte[] msg = "#STOP#".getBytes("UTF-8");
            DatagramPacket packet2Local = new DatagramPacket(msg, msg.length);
            packet2Local.setPort(port);
            packet2Local.setAddress(InetAddress.getByName("127.0.0.1"));
            // socket is set by the loop thread, so it is still null if stop runs before that
            // thread has bound it.
            if (socket != null)
                socket.send(packet2Local);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (this.socket != null)
            socket.close();
    }

    /**
     * Each call starts a new loop thread that binds its own socket on port and replaces the socket
     * and packet fields.
     */
    public void start(int port)
    {
        running = true;
        this.port = port;
        (new UdpRequestLoop(this)).start();
    }

    DatagramSocket socket;
    /**
     * 配置参数集合
     */
    HashMap config;
    int port;
    DatagramPacket packet;
    String sign;
    boolean running;
    ReceiveCallback listener;
	
}
