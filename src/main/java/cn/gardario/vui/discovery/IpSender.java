package cn.gardario.vui.discovery;

import cn.gardario.common.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Sends one hello datagram per host and schedules a timeout for each send.
 */
public class IpSender extends Thread{
	private ArrayList ipList = new ArrayList();
	
	final IpListTester owner;

    public IpSender(IpListTester owner, ArrayList ips) {
        this.owner = owner;
		// Runs in the starting thread: pendingIps fills before the sender starts, and names that
		// don't resolve are left out.
		for (Object entry : ips) {
			String ip = (String) entry;
			try {
				if (InetAddress.getByName(ip) != null) {
					ipList.add(ip);
					owner.pendingIps.add(ip);
					LogUtil.d("IPTester",
							"mPenddingIPs = " + owner.pendingIps.size());
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void run() {
		owner.timer = new Timer();
		
		// With no host that resolves, nothing is pending and no timeout would end the test.
		if (ipList.isEmpty()) {
			owner.stopTest();
			if (owner.listener != null) {
				owner.listener.onTestStopped();
			}
		}
		
		for (Object entry : ipList) {
			
			// stopTest clears running, which ends the sending early.
			if (!owner.running) {
				return;
			}
			
			String ip = (String) entry;
			
			InetAddress address = null;
			
			try {
				address = InetAddress.getByName(ip);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			
			if (address != null) {
				try {
					// A 5 ms gap between sends spaces out the datagrams.
					Thread.sleep(5);
					byte[] sign = MessageEncoder.encode(owner.identity, owner.extraParams)
							.getBytes("UTF-8");
					DatagramPacket hello = new DatagramPacket(sign, sign.length);
					hello.setAddress(address);
					hello.setPort(owner.remotePort);
					// The timeout is set before the send, so a host whose send fails is still
					// reported, and under stopTest's lock, so a stop never leaves a null or
					// cancelled timer to it.
					synchronized (owner) {
						if (owner.timer != null) {
							LogUtil.d("IPTester", "ip = " + ip + "---mTimeout = "
									+ owner.timeout);
							// The timer starts per host just before its send, so 100 hosts with a
							// 2000 ms timeout finish about 2.5 s after the first send.
							owner.timer.schedule(new IpTimeoutTask(owner,ip), owner.timeout);
						}
					}
					owner.socket.send(hello);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
                    e.printStackTrace();
                }
			}
		}
	}
}
