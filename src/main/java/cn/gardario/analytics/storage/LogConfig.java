/*
 * Upload scheduling and install flags kept in the default SharedPreferences, with the schedule
 * values mirrored in fields that bind loads. lastPostTime actually holds the next allowed post
 * time. scheduleNextPost pushes it 24 hours into the future, or the chosen interval under strategy
 * 2, and isPostDue turns true once the clock passes it.
 */
package cn.gardario.analytics.storage;

import android.content.Context;

public class LogConfig extends PrefsStore {
    protected static LogConfig instance;
    private long lastPostTime = -1;
    private int postStrategy = 0;
    private int postInterval = 24;

    /**
     * 将小时转换为毫秒数
     */
    public static int hoursToMillis(int hour) {
        // Example: 24 hours gives 86400000 ms; with the 1 to 24 clamp used here the result stays
        // within int range.
        return hour * 3600 * 1000;
    }

    public LogConfig() {
    }

    public static LogConfig getInstance() {
        if (instance == null) {
            instance = new LogConfig();
        }
        return instance;
    }

    private int loadPostStrategy() {
        // A missing key yields strategy 1, which scheduleNextPost treats like any value other than
        // 2: a 24-hour gap.
        return getInt("_log_svr_post_strategy", 1);
    }

    private int loadPostInterval() {
        return Math.max(1, Math.min(24, getInt("_log_svr_post_interval", 24)));
    }

    public void setPostPolicy(int strategy, int interval) {
        putInt("_log_svr_post_strategy", strategy);
        // The preference keeps the interval as given while the field gets the clamped value;
        // loadPostInterval clamps again when bind reads it back.
        putInt("_log_svr_post_interval", interval);

        // update our variables.
        postStrategy = strategy;
        if (interval > 24) {
            interval = 24;
        } else if (interval < 1) {
            interval = 1;
        }
        this.postInterval = interval;
    }

    public void setLastPostTime(long millis) {
        putLong("_log_svr_last_post_time", millis);
        this.lastPostTime = millis;
    }

    @Override
    public void bind(Context ctx) {
        super.bind(ctx);
        lastPostTime = getLastPostTime();
        postStrategy = loadPostStrategy();
        postInterval = loadPostInterval();
        // Strategy 0 resets the stored time to 0, which makes isPostDue true right after bind, so
        // the first timer tick may upload.
        switch (postStrategy) {
            case 0:
                setLastPostTime(0);
                break;
        }
    }

    public boolean isInstalledFor(String channel) {
        return (getBoolean(channel + "_isInstalled", false));
    }

    public long getLastPostTime() {
        return getLong("_log_svr_last_post_time", 0);
    }

    public void markInstalledFor(String channel) {
        putBoolean(channel + "_isInstalled", true);
    }

    public boolean isInstalled() {
        return (getBoolean("isInstalled", false));
    }

    public void markInstalled() {
        putBoolean("isInstalled", true);
    }

    public void scheduleNextPost() {
        long current = System.currentTimeMillis();
        switch (postStrategy) {
            case 2:
                setLastPostTime(current + hoursToMillis(postInterval));
                break; // 指定间隔时间发送
            default:
                setLastPostTime(current + hoursToMillis(24));
                break;
        }
    }

    public boolean isPostDue() {
        return (System.currentTimeMillis() - lastPostTime) > 0;
    }

    public boolean allowMobileNetPost() {
        return getBoolean("isMobileNetPost", true);
    }
}
