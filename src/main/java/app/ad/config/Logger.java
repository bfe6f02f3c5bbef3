/*
 * Static logging helpers that write to logcat and, once printer is set, to the app's LogPrinter
 * too. debug and log are aliases of d, logInfo uses the fixed tag, and error adds the stack trace
 * to the message.
 */
package app.ad.config;

import android.util.Log;

import app.log3.LogPrinter;

/**
 * The ad layer's log: logcat, and the log file once the app has given its printer.
 */
public class Logger {
    public static final String TAG = "HT_AD";
    public static LogPrinter printer;

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        if (printer != null) {
            printer.logDebug(tag, msg, false);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        if (printer != null) {
            printer.logInfo(tag, msg, false);
        }
    }

    public static void logInfo(String msg) {
        i(TAG, msg);
    }

    /**
     * e and error always log under the fixed TAG, never a caller's tag.
     */
    public static void e(String msg) {
        Log.e(TAG, msg);
        if (printer != null) {
            printer.logError(TAG, msg, false);
        }
    }

    public static void error(String msg, Throwable t) {
        // Log.getStackTraceString gives an empty string for a null throwable, so error then logs
        // the message followed by a newline only.
        e(msg + "\n" + Log.getStackTraceString(t));
    }
}
