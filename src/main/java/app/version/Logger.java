/*
 * Static wrapper over android.util.Log. Debug and info output appear only after enable() sets the
 * shared flag, while error always logs. logThrowable prints a full stack trace when enabled and
 * only the message otherwise, and it logs an error line when the throwable is null.
 */
package app.version;

import android.util.Log;

/***
 * 控制打印日志
 */
public class Logger {

    public static boolean enabled;

    public static void enable() {
        Logger.enabled = true;
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logException(String tag, Throwable e) {
        logThrowable(tag, "", e);
    }

    public static void logThrowable(String tag, String scene, Throwable e) {
        String msg = null;
        if (e != null) {
            if (enabled) {
                // 开启时打印堆栈信息
                Log.d(tag, scene + "##Throwable##" + Log.getStackTraceString(e));
            } else {
                Log.d(tag, scene + e.getMessage());
            }
        } else {
            msg = "throwable is null";
            error(tag, scene + msg);
        }
    }

    public static void debug(String tag, String s) {
        if (enabled) {
            Log.d(tag, s);
        }
    }

    public static void info(String tag, String s) {
        if (enabled) {
            Log.i(tag, s);
        }
    }

}
