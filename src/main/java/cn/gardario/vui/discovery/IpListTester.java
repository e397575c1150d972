/*
 * Tests a list of hosts over UDP. startTest stores ports and timeout, sets running and hands the
 * list to IpTestInitTask on a new thread, which binds the socket and starts IpReceiver and
 * IpSender. Replies and per-host IpTimeoutTasks take hosts out of pendingIps, and the last one out
 * calls stopTest. stopTest cancels the timer and lets StopSignalTask wake and close the socket.
 * All fields are package-visible state shared by these classes, which lock on this tester.
 */
package cn.gardario.vui.discovery;

import cn.gardario.common.util.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;

public class IpListTester {

    DatagramSocket socket;
    /**
     * expectedSign is "#identity#"; a reply must carry exactly this to count.
     */
    String identity, expectedSign;
    ArrayList pendingIps = new ArrayList();
    ScanListener listener;
    HashSet respondedIps = new HashSet();
    boolean running;
    int timeout;
    Timer timer;
    DatagramPacket receivePacket;
    HashMap extraParams;
    int localPort;
    int remotePort;

    public IpListTester(String identity) {
        this.identity = identity;
        expectedSign = "#" + this.identity + "#";
    }

    public synchronized void stopTest() {
        // The running check makes a second stop, as from a late reply or timeout, do nothing.
        if (!running)
            return;
        running = false;
        LogUtil.d("IPTester", "stopTest is run");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        new Thread(new StopSignalTask(this)).start();
    }

    public void startTest(int remotePort, int localPort, ArrayList ips,
            int timeout) {
        // A call while a test runs is ignored, keeping the pending and responded sets of that run.
        if (running)
            return;
        respondedIps.clear();
        pendingIps.clear();
        this.remotePort = remotePort;
        this.localPort = localPort;
        this.timeout = timeout;
        running = true;
        new Thread(new IpTestInitTask(this, ips)).start();
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public void setExtraParams(HashMap extraParams) {
        this.extraParams = extraParams;
    }
}
