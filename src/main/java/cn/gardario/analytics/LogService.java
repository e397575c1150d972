/*
 * Static entry point of the analytics layer: init binds device info, preferences and the database,
 * then event calls pass through to EventRecorder while PostTimer uploads stored rows in the
 * background. Every event method does nothing until a valid init has run, and also after init
 * found no INTERNET permission. Each event call also tries to install CrashHandler, which only
 * takes effect after setCrashReport(true).
 */
package cn.gardario.analytics;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.gardario.analytics.storage.LogConfig;
import cn.gardario.analytics.util.AppInfo;
import cn.gardario.analytics.util.DeviceInfo;
import cn.gardario.analytics.util.LogUtil2;
import cn.gardario.analytics.util.PermissionUtil;

import java.util.HashMap;

public class LogService {
    static DeviceInfo deviceInfo = DeviceInfo.getInstance();
    static EventRecorder recorder = EventRecorder.getInstance();
    static LogConfig config = LogConfig.getInstance();
    /**
     * Created during class loading; Handler's no-argument constructor binds it to the Looper of
     * the thread that first touches LogService.
     */
    static PostTimer timer = new PostTimer();
    static String channel = "DEV";
    static boolean initialized = false;
    static boolean enabled = true;

    protected static void reportInstall() {
        // START is recorded on every successful init, while the device fields below are written
        // only once, guarded by the global isInstalled preference.
        recorder.record("SDK", "START", "");
        if (!config.isInstalled()) {
            config.markInstalled();
            recorder.record("INSTALL", "CPU_ABI", Build.CPU_ABI);
            recorder.record("INSTALL", "SDK", Build.VERSION.SDK);
            recorder.record("INSTALL", "VERSION.RELEASE", Build.VERSION.RELEASE);
            recorder.record("INSTALL", "DEVICE", Build.DEVICE);
            recorder.record("INSTALL", "BRAND", Build.BRAND);
            recorder.record("INSTALL", "BOARD", Build.BOARD);
            recorder.record("INSTALL", "ID", Build.ID);
        }
    }

    public static void setPostStrategy(Context ctx, int strategy, int hours) {
        // Ignored before init, because config has no preferences bound until then; ctx is not
        // used.
        if (initialized) {
            config.setPostPolicy(strategy, hours);
        }
    }

    public static void init(Context ctx, String key) {
        // Only a key of exactly 40 characters is accepted; a rejected key leaves initialized
        // false, so a later call with a valid key can still initialize.
        if (key == null || key.length() != 40) {
            Log.v("USC-LOG", "LogService::init appKey invalid");
        } else if (!initialized) { // 只初始化一次
            initialized = true;
            AppInfo.appKey = key;
            deviceInfo.init(ctx);
            config.bind(ctx);
            recorder.init(ctx);
            // Without the permission, neither the install report nor the upload timer starts, and
            // enabled=false turns every later event call into a no-op.
            if (PermissionUtil.hasPermission(ctx, "INTERNET")) {
                reportInstall();
                timer.restart();
            } else {
                enabled = false; // 无权限就关闭日志埋点了
            }
        }
    }

    public static void onEvent(Context ctx, String label, String msg) {
        recordEvent(ctx, "DEV", label, msg);
    }

    private static void recordEvent(Context ctx, String channel, String label, String msg) {
        if (initialized && enabled) {
            ensureCrashHandler(); // 可用于捕捉第一次的Crash
            recorder.record(channel, label, msg);
        }
    }

    public static void onEventMap(Context ctx, String label, HashMap map) {
        if (initialized && enabled) {
            ensureCrashHandler();
            recorder.recordMap("DEV", label, map);
        }
    }

    public static void setCrashReport(boolean enable) {
        CrashHandler.setEnabled(enable);
    }

    public static void onEventStart(Context ctx, String label) {
        if (initialized && enabled) {
            ensureCrashHandler();
            recorder.markStart("DEV", label);
        }
    }

    public static void setDebug(boolean debug) {
        EventRecorder.debug = debug;
        LogUtil2.stackTraceEnabled = debug;
        LogUtil2.errorEnabled = debug;
    }

    public static boolean isInstalled() {
        // Reads the per-channel flag for "DEV", which is a separate preference key from the global
        // flag used by reportInstall.
        return initialized ? config.isInstalledFor(channel) : false;
    }

    public static void onEventEnd(Context ctx, String label) {
        if (initialized && enabled) {
            ensureCrashHandler();
            recorder.markEnd("DEV", label);
        }
    }

    public static boolean markInstalled() {
        if (initialized) {
            config.markInstalledFor(channel);
            return true;
        }
        return false;
    }

    protected static void ensureCrashHandler() {
        CrashHandler.install();
    }

}
