/*
 * Receives UDP replies for an IpListTester on its own thread while the tester is running. Each
 * datagram is read as UTF-8 text. A reply from a pending host with the right sign, either as the
 * "sign" field of a JSON object or as the whole text, marks the host responded, reports it
 * reachable and removes it from pendingIps. When the last pending host goes, the test is stopped
 * and onTestStopped is reported.
 */
package cn.gardario.vui.discovery;

import cn.gardario.common.util.LogUtil;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class IpReceiver extends Thread {

    /**
     * Socket, packet, host sets and listener all belong to the tester and are shared with the
     * sender and timeout tasks.
     */
    final IpListTester owner;

    public IpReceiver(IpListTester owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // running is checked only between receives: a blocked receive returns on the "#STOP#"
        // datagram, or fails once the stop closes the socket, and the loop then sees running is
        // false.
        while (owner.running) {
            try {
                // A closed socket is rebound to localPort, where the replies come.
                if (owner.socket.isClosed()) {
                    owner.socket = new DatagramSocket(null);
                    owner.socket.setReuseAddress(true);
                    owner.socket.bind(new InetSocketAddress(owner.localPort));
                }
                // The single 1024-byte receivePacket is reused for every datagram, so a longer
                // reply is cut to 1024 bytes.
                owner.socket.receive(owner.receivePacket);
                byte[] data = owner.receivePacket.getData();
                int len = owner.receivePacket.getLength();
                if (owner.receivePacket.getAddress() == null) {
                    continue;
                }
                String ip = owner.receivePacket.getAddress().getHostAddress();
                String res = new String(data, 0, len, "UTF-8");
                // The stop datagram only wakes the loop and is never treated as a reply.
                if (res.equals("#STOP#")) {
                    continue;
                }
                // Under the tester's lock, as a timeout is handled, so a host or the end is never
                // reported twice.
                synchronized (owner) {
                    try {
                        JSONObject resObject = new JSONObject(res);
                        // A JSON object without "sign" throws here as well and falls to the
                        // bare-string check, where it does not match.
                        String resSign = resObject.getString("sign");
                        // A reply counts only when its "sign" field equals "#identity#" and its
                        // host is still pending; a JSON reply with a different sign, or one after
                        // the host's timeout, is ignored.
                        if (owner.expectedSign.equals(resSign) && owner.pendingIps.contains(ip)) {
                            owner.respondedIps.add(ip);
                            if (owner.listener != null) {
                                LogUtil.d("IPTester",
                                        "TestReceive host = " + ip + "--true");
                                owner.listener.onHostTested(ip, true);
                            }
                            owner.pendingIps.remove(ip);
                            LogUtil.d(
                                    "IPTester",
                                    "TestReceive mPenddingIPs size = "
                                            + owner.pendingIps.size());

                            if (owner.pendingIps.size() == 0) {
                                // stopTest is synchronized on the same tester, so calling it while
                                // holding the lock re-enters; it clears running, so the loop ends
                                // after this datagram.
                                owner.stopTest();
                                if (owner.listener != null) {
                                    owner.listener.onTestStopped();
                                }
                            }

                        }
                    } catch (JSONException e) {
                        // Not JSON: the reply may be the bare sign string
                        if (owner.expectedSign.equals(res) && owner.pendingIps.contains(ip)) {
                            owner.respondedIps.add(ip);
                            if (owner.listener != null) {
                                LogUtil.d("IPTester",
                                        "JSONException host = " + ip + "--true");
                                owner.listener.onHostTested(ip, true);
                            }
                            owner.pendingIps.remove(ip);
                            LogUtil.d(
                                    "IPTester",
                                    "TestReceive JSONException mPenddingIPs size = "
                                            + owner.pendingIps.size());
                            if (owner.pendingIps.size() == 0) {
                                owner.stopTest();
                                if (owner.listener != null) {
                                    owner.listener.onTestStopped();
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // Errors, including the one from the stop closing the socket, are printed and the
                // loop goes on; if still running, the socket is rebound above.
                e.printStackTrace();
            }
        }
    }
}
