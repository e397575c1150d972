/*
 * Ends the wait for one host: when its timeout fires and no reply was recorded, the host is
 * reported unreachable and removed from pendingIps, and the last removal stops the test and
 * reports onTestStopped.
 */
package cn.gardario.vui.discovery;

import cn.gardario.common.util.LogUtil;

import java.util.TimerTask;

public class IpTimeoutTask extends TimerTask {
    final IpListTester owner;
    private String ip;

    public IpTimeoutTask(IpListTester owner,String ip) {
        this.owner = owner;
        this.ip = ip;
    }

    public void run() {
        // Under the tester's lock, as a reply is handled, so the end is reported once.
        synchronized (owner) {
            // A host that replied has left pendingIps already, so it is not reported twice; a stop
            // cancels the timer so later tasks do not run.
            if (!owner.respondedIps.contains(ip)) {
                if (owner.listener != null) {
                    LogUtil.d("IPTester",
                            "TestReceive host = " + ip + "--false");
                    owner.listener.onHostTested(ip, false);
                }
                owner.pendingIps.remove(ip);
                LogUtil.d("IPTester",
                        "CheckTask mPenddingIPs size = "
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
}
