/*
 * Filters log calls by a configurable level, lets an optional hook intercept each call, and
 * otherwise writes to the Android log under a tag built from a shared prefix. Every level method
 * runs the same steps. It returns early when logLevel compares greater than that method's level,
 * offers the tag and raw arguments to the hook, and formats and writes the message only when no
 * hook is set or the hook returns false. Formatting uses the US locale and appends a stack trace
 * when the last vararg is a Throwable.
 */
package app.log

import android.util.Log
import app.log2.LogLevel
import java.util.Locale

class Logger(var logLevel: LogLevel = LogLevel.LEVEL_WARNING) {

    companion object {
        var defaultTag: String = "TapHttp"
        /**
         * Computed once from defaultTag; assigning defaultTag later changes the tag used for empty
         * names but not this prefix.
         */
        private var tagPrefix: String = "$defaultTag."

        init {
            defaultTag = "TapHttp"
            tagPrefix = "$defaultTag."
        }
    }

    private var logHook: LogHook? = null

    fun setLogHook(logHook: LogHook) {
        this.logHook = logHook
    }

    /**
     * A tag of "Conn" becomes "TapHttp.Conn"; null or empty gives "TapHttp" alone.
     */
    private fun buildTag(tag: String?) = if (tag.isNullOrEmpty()) defaultTag else "${tagPrefix}${tag}"

    fun debug(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        if (logLevel > LogLevel.LEVEL_DEBUG) {
            return
        }
        val handleLog = logHook?.debug(buildTag(tag), format, throwable, *obj)
        // A null result means no hook is set; true means the hook handled the call and nothing is
        // written.
        if (handleLog == null || !handleLog) {
            Log.d(buildTag(tag), filterOutText(format, *obj), throwable)
        }
    }

    fun error(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        if (logLevel > LogLevel.LEVEL_ERROR) {
            return
        }
        val handleLog = logHook?.error(buildTag(tag), format, throwable, *obj)
        if (handleLog == null || !handleLog) {
            Log.e(buildTag(tag), filterOutText(format, *obj), throwable)
        }
    }

    private fun extractThrowable(vararg args: Any?): Throwable? {
        // Only the last argument counts, so a Throwable earlier in the list is formatted like any
        // other value.
        return if (args.isNotEmpty()) args[args.size - 1] as? Throwable else null
    }

    private fun filterOutText(format: String?, vararg args: Any?): String {
        val t = extractThrowable(*args)
        // Drops the trailing Throwable so the format does not consume it, e.g. ("id", ex) becomes
        // ("id").
        val newArgs = if (t != null) args.copyOf(args.size - 1) else args
        var ss = if (newArgs.isNotEmpty() && format != null) {
            try {
                // A format that fails against its arguments yields an empty message; any extracted
                // stack trace is still appended.
                String.format(Locale.US, format, *newArgs)
            } catch (th: Throwable) {
                ""
            }
        } else {
            // With no arguments left the text is used verbatim, so % signs are not interpreted.
            format
        }
        ss = ss ?: ""
        return if (t != null) {
            "${ss}  ${Log.getStackTraceString(t)}"
        } else ss
    }

    fun info(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        if (logLevel > LogLevel.LEVEL_INFO) {
            return
        }
        val handleLog = logHook?.info(buildTag(tag), format, throwable, *obj)
        if (handleLog == null || !handleLog) {
            Log.i(buildTag(tag), filterOutText(format, *obj), throwable)
        }
    }

    fun verbose(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        if (logLevel > LogLevel.LEVEL_VERBOSE) {
            return
        }
        val handleLog = logHook?.verbose(buildTag(tag), format, throwable, *obj)
        if (handleLog == null || !handleLog) {
            Log.v(buildTag(tag), filterOutText(format, *obj), throwable)
        }
    }

    fun warn(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        if (logLevel > LogLevel.LEVEL_WARNING) {
            return
        }
        val handleLog = logHook?.warn(buildTag(tag), format, throwable, *obj)
        if (handleLog == null || !handleLog) {
            Log.w(buildTag(tag), filterOutText(format, *obj), throwable)
        }
    }


    interface LogHook {
        /**
         * 是否做处理
         * @return true为不打印日志
         */
        fun debug(tag: String, format: String, error: Throwable? = null, vararg obj: Any?): Boolean

        /**
         * 是否做处理
         * @return true为不打印日志
         */
        fun error(tag: String, format: String, error: Throwable? = null, vararg obj: Any?): Boolean

        /**
         * 是否做处理
         * @return true为不打印日志
         */
        fun info(tag: String, format: String, error: Throwable? = null, vararg obj: Any?): Boolean

        /**
         * 是否做处理
         * @return true为不打印日志
         */
        fun verbose(tag: String, format: String, error: Throwable? = null, vararg obj: Any?): Boolean

        /**
         * 是否做处理
         * @return true为不打印日志
         */
        fun warn(tag: String, format: String, error: Throwable? = null, vararg obj: Any?): Boolean
    }
}
