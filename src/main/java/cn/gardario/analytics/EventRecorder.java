/*
 * Turns app events into TimedEvent JSON rows and hands them to LogDataTable. init must run first,
 * since it builds the database and fetches the table that every record path writes to. Timed
 * events are split across two calls: markStart remembers a start time per event name, and markEnd
 * records the elapsed milliseconds as the event content.
 */
package cn.gardario.analytics;

import android.content.Context;

import cn.gardario.analytics.event.TimedEvent;
import cn.gardario.analytics.storage.DbHelper;
import cn.gardario.analytics.storage.LogDataTable;
import cn.gardario.analytics.util.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

public class EventRecorder {
    static EventRecorder instance;
    public static boolean debug=false;
    private static int maxCacheSize = 1000;
    private LogDataTable logTable;
    /**
     * Start times are keyed only by event name and the channel is not part of the key, so a second
     * markStart with the same name overwrites the first.
     */
    private Map startTimes;

    public EventRecorder() {
        startTimes = new HashMap();
    }

    public static EventRecorder getInstance() {
        if (instance == null)
            instance = new EventRecorder();
        return instance;
    }

    /**
     * Names must be 1 to 25 characters.
     */
    private boolean isValidEvent(String evt) {
        return (evt != null) && (evt.length() != 0) && (evt.length() <= 25);
    }

    private void trimCache() {
        // Checked before each put, so the map holds at most 1001 entries; reaching 1001 wipes
        // every pending start, and a later markEnd for a wiped name records nothing.
        if (startTimes.size() > maxCacheSize) {
            // 缓存最多存1000条数据, 超过就直接清零
            startTimes.clear();
        }
    }

    public void init(Context ctx) {
        DbHelper.getInstance(ctx); // 构造表
        AppInfo.init(ctx);
        logTable = LogDataTable.getInstance();
    }

    // 记录开始时间
    public void markStart(String channel, String event) {
        if (!isValidEvent(event)) return;
        trimCache();
        startTimes.put(event, System.currentTimeMillis());
    }

    public void record(String channel, String ev, String content) {
        if (!isValidEvent(ev)) return;
        TimedEvent e = new TimedEvent(channel, ev, content);
        logTable.insert(e.toJson());
    }

    public void recordMap(String channel, String ev, HashMap map) {
        if (!isValidEvent(ev)) return;
        TimedEvent e = new TimedEvent(channel, ev, map);
        logTable.insert(e.toJson());
    }

    public void markEnd(String channel, String event) {
        if (!isValidEvent(event)) return;
        Long startTime = (Long) startTimes.remove(event);
        if (startTime != null) {
            // Example: started at 1000 ms and ended at 3500 ms gives the content "2500".
            TimedEvent e = new TimedEvent(channel, event, (System.currentTimeMillis() - startTime) + "");
            logTable.insert(e.toJson());
        }
    }

    public void recordCrash(Thread t, Throwable crash) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(bs);
        // Writes the full stack trace into the in-memory buffer, which is then decoded with the
        // platform default charset and stored under the SDK channel.
        crash.printStackTrace(printStream);
        record("SDK", "throwble", new String(bs.toByteArray()));
    }
}
