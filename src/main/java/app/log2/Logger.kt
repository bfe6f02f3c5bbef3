/*
 * Writes leveled messages to android.util.Log under a prefixed tag, letting an optional hook take
 * over each one first. Each level method returns early when logLevel compares above its level. It
 * then offers the prefixed tag with the unformatted format and args to the hook, and formats and
 * writes to Log only when no hook is set or the hook returns false. Formatting turns a trailing
 * Throwable argument into an appended stack trace.
 */
package app.log2

import android.util.Log
import java.util.Locale

/**
 * tagPrefix takes defaultTag as read at construction, so changing defaultTag later leaves existing
 * loggers unchanged.
 */
class Logger(
    var logLevel: LogLevel = LogLevel.LEVEL_WARNING,
    val tagPrefix: String = defaultTag,
) {
    private var logHook: LogHook? = null

    fun setLogHook(logHook: LogHook) {
        this.logHook = logHook
    }

    fun error(tag: String, format: String, error: Throwable? = null, vararg obj: Any?) {
        // Dropped when logLevel compares greater than LEVEL_ERROR in LogLevel's ordering; the
        // other level methods gate the same way.
        if (logLevel > LogLevel.LEVEL_ERROR) return
        // The hook receives the raw format and args, not the formatted message; returning true
        // suppresses the Log.e write.
        val intercepted: Boolean = if (logHook != null) {
            logHook!!.onError(prefixTag(tag), format, error, *obj)
        } else {
            false
        }
        if (!intercepted) {
            // error goes to Log.e separately, while a Throwable passed as the last vararg is also
            // rendered into the message text.
            Log.e(prefixTag(tag), formatMessage(format, *obj), error)
        }
    }

    fun warn(tag: String, format: String, error: Throwable? = null, vararg obj: Any?) {
        if (logLevel > LogLevel.LEVEL_WARNING) return
        val intercepted: Boolean = if (logHook != null) {
            logHook!!.onWarn(prefixTag(tag), format, error, *obj)
        } else {
            false
        }
        if (!intercepted) {
            Log.w(prefixTag(tag), formatMessage(format, *obj), error)
        }
    }

    fun info(tag: String, format: String, error: Throwable? = null, vararg obj: Any?) {
        if (logLevel > LogLevel.LEVEL_INFO) return
        val intercepted: Boolean = if (logHook != null) {
            logHook!!.onInfo(prefixTag(tag), format, error, *obj)
        } else {
            false
        }
        if (!intercepted) {
            Log.i(prefixTag(tag), formatMessage(format, *obj), error)
        }
    }

    fun debug(tag: String, format: String, error: Throwable? = null, vararg obj: Any?) {
        if (logLevel > LogLevel.LEVEL_DEBUG) return
        val intercepted: Boolean = if (logHook != null) {
            logHook!!.onDebug(prefixTag(tag), format, error, *obj)
        } else {
            false
        }
        if (!intercepted) {
            Log.d(prefixTag(tag), formatMessage(format, *obj), error)
        }
    }

    fun verbose(tag: String, format: String, error: Throwable? = null, vararg obj: Any?) {
        if (logLevel > LogLevel.LEVEL_VERBOSE) return
        val intercepted: Boolean = if (logHook != null) {
            logHook!!.onVerbose(prefixTag(tag), format, error, *obj)
        } else {
            false
        }
        if (!intercepted) {
            Log.v(prefixTag(tag), formatMessage(format, *obj), error)
        }
    }

    interface LogHook {
        /**
         * @return true表示侵入日志处理，false表示不不进行日志处理
         */
        fun onVerbose(
            tag: String,
            format: String,
            error: Throwable?,
            vararg args: Any?,
        ): Boolean

        /**
         * @return true表示侵入日志处理，false表示不不进行日志处理
         */
        fun onDebug(
            tag: String,
            format: String,
            error: Throwable?,
            vararg args: Any?,
        ): Boolean

        /**
         * @return true表示侵入日志处理，false表示不不进行日志处理
         */
        fun onInfo(
            tag: String,
            format: String,
            error: Throwable?,
            vararg args: Any?,
        ): Boolean

        /**
         * @return true表示侵入日志处理，false表示不不进行日志处理
         */
        fun onWarn(
            tag: String,
            format: String,
            error: Throwable?,
            vararg obj: Any?,
        ): Boolean

        /**
         * @return true表示侵入日志处理，false表示不不进行日志处理
         */
        fun onError(
            tag: String,
            format: String,
            error: Throwable?,
            vararg obj: Any?,
        ): Boolean
    }

    /**
     * Example: prefix "TapHttp" with tag "net" gives "TapHttp.net"; a null or empty tag gives just
     * "TapHttp".
     */
    private fun prefixTag(tag: String?): String {
        return if (tag.isNullOrEmpty()) {
            tagPrefix
        } else {
            "$tagPrefix.$tag"
        }
    }

    private fun formatMessage(
        format: String?,
        vararg args: Any?,
    ): String {
        val throwable: Throwable? = extractThrowable(*args)
        val pureArgs: Array<out Any?> = if (throwable != null) {
            // Drops the trailing Throwable so it is not consumed as a format argument.
            args.copyOfRange(0, args.size - 1)
        } else {
            args
        }
        // With no remaining arguments the format is returned verbatim, so a literal % is never
        // interpreted.
        val message: String = if (pureArgs.isNotEmpty() && format != null) {
            // A format that fails, such as "%d" given a String, yields an empty message instead of
            // throwing.
            try {
                String.format(Locale.US, format, *pureArgs)
            } catch (ignored: Throwable) {
                ""
            }
        } else {
            format ?: ""
        }
        // Example: format "id=%d" with args (5, ex) gives "id=5" followed by two spaces and ex's
        // stack trace.
        return if (throwable != null) {
            "$message  ${Log.getStackTraceString(throwable)}"
        } else {
            message
        }
    }

    private fun extractThrowable(vararg args: Any?): Throwable? {
        if (args.isEmpty()) return null
        val last = args[args.size - 1]
        return if (last is Throwable) last else null
    }

    companion object {
        /**
         * Mutable global default prefix, used only as the constructor default.
         */
        var defaultTag: String = "TapHttp"
    }
}
