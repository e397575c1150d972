/*
 * Self-rescheduling Handler task that starts a LogDataPost upload when the post time is due and
 * the network allows it. start posts the first run after interval ms, and each run reposts itself.
 * The cycle continues until stop clears running and removes the pending callback.
 */
package cn.gardario.analytics;

import android.os.Handler;

import cn.gardario.analytics.storage.LogConfig;
import cn.gardario.analytics.upload.LogDataPost;
import cn.gardario.analytics.util.DeviceInfo;
import cn.gardario.analytics.util.LogUtil2;

public class PostTimer extends Handler implements Runnable {
    static LogConfig config = LogConfig.getInstance();
    LogDataPost uploadThread = new LogDataPost();
    private int interval = 10000;
    private boolean running = false;
    private DeviceInfo deviceInfo;
    private LogConfig prefs;

    public PostTimer() {
        deviceInfo = DeviceInfo.getInstance();
        prefs = LogConfig.getInstance();
    }

    public void start() {
        // Stopping first removes any pending run, so calling start twice never leaves two cycles
        // posted.
        stop();
        postDelayed(this, interval);
        running = true;
    }

    public void stop() {
        if (running) {
            running = false;
            this.removeCallbacks(this);
        }
    }

    public void restart() {
        start();
    }

    @Override
    public void run() {
        if (running) {
            // While the previous upload object still reports alive, this tick only reschedules.
            if (uploadThread == null || !uploadThread.isAlive()) {
                uploadThread = null; // 释放内存
                boolean needSend = false;
                if (prefs.isPostDue()) {
                    // Either a mobile connection with mobile posting allowed, or deviceInfo
                    // reporting online, is enough to send.
                    if (deviceInfo.isMobile() && prefs.allowMobileNetPost()) {
                        needSend = true;
                    }

                    if (deviceInfo.isOnline()) {
                        needSend = true;
                    }
                }

                // 是否发送Post数据的请求
                if (needSend) {
                    uploadThread = new LogDataPost();
                    uploadThread.start();
                }
            }

            // 按失败次数延长发送时间
            int delay = interval + interval * LogDataPost.failCount;
            LogUtil2.verbose("OnTimer::run Delay=" + delay);
            postDelayed(this, delay);
        }
    }
}
