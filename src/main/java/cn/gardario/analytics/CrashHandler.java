/*
 * Chains a crash recorder in front of whatever default uncaught-exception handler existed when it
 * was created. LogService calls install on each event, but nothing is installed until
 * setEnabled(true). On a crash, the stack trace is stored through EventRecorder first, and then
 * the earlier handler runs, so normal crash behaviour is kept.
 */
package cn.gardario.analytics;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static boolean enabled = false;

    private CrashHandler() {
        // 建立默认的处理
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void install() {
        if (enabled) {
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            // Compares class names instead of using instanceof, so repeated installs are skipped
            // while this handler is already the default and the chain never wraps itself.
            if (handler == null || !CrashHandler.class.getName().equals(handler.getClass().getName())) {
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            }
        }
    }

    static void setEnabled(boolean e) {
        enabled = e;
    }

    @Override
    public void uncaughtException(Thread t, Throwable crash) {
        if (enabled) {
            EventRecorder.getInstance().recordCrash(t, crash);
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, crash);
        }
    }
}
