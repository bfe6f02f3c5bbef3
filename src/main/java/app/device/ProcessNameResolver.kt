/*
 * Resolves the running process's name once and builds a cache key from it. The name comes from the
 * first source that gives a non-empty value, tried in this order: Application.getProcessName() on
 * API 28 and above, then a reflective ActivityThread call, then the ActivityManager's
 * running-process list, and finally /proc/<pid>/cmdline. The text after the first colon, with any
 * later colons turned into underscores, is appended to the key. The first call to getCacheKey runs
 * the whole lookup.
 */
package app.device

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import app.log2.Logger
import app.net.util.NullSafe
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

class ProcessNameResolver(
    val appContext: Context,
    val logger: Logger?,
    appIdSuffix: String
) {

    private val logTag = "properties"
    private val prefName = "pref_net_okhttp_v2"

    /**
     * Example: with appIdSuffix "_x", process "com.a:push" gives "pref_net_okhttp_v2_x_push" and
     * process "com.a" gives "pref_net_okhttp_v2_x". getProcessSuffix runs twice here, so its debug
     * line can be logged twice.
     */
    private val cacheKey : String by lazy {
        if (getProcessSuffix() != null) {
            prefName.plus(appIdSuffix).plus('_').plus(getProcessSuffix())
        } else {
            prefName.plus(appIdSuffix)
        }
    }

    /**
     * Computed on first access only. It stays null if every source fails.
     */
    private val processName : String? by lazy {
        val name = findProcessName(appContext)
        logger?.debug(logTag, "buildProperties process($name)")
        name
    }

    internal fun readProcessCmdline(context: Context) : String? {
        val pid = android.os.Process.myPid()
        var bufferedReader: BufferedReader? = null
        try {
            bufferedReader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            val rawLine = bufferedReader.readLine()
            // A null or empty line is returned unchanged. Otherwise the ends are trimmed of every
            // char at or below space, which includes NUL padding.
            return if (TextUtils.isEmpty(rawLine)) {
                rawLine
            } else {
                rawLine!!.trim { it <= ' ' }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            try {
                bufferedReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Java callers see this method as processCacheKey.
     */
    @JvmName("processCacheKey")
    fun getCacheKey() : String {
        return cacheKey
    }

    /**
     * Each step returns only on a non-empty result. A null or "" result moves on to the next
     * source.
     */
    private fun findProcessName(context: Context) : String? {

        /// Application.getProcessName() is available on Android 9 (API 28) and above
        val apiProcessName = getApiProcessName()
        if (!TextUtils.isEmpty(apiProcessName)) {
            return apiProcessName
        }

        /// Hidden ActivityThread.currentProcessName() via reflection
        val reflectedProcessName = getReflectedProcessName()
        if (!TextUtils.isEmpty(reflectedProcessName)) {
            return reflectedProcessName
        }

        /// Fall back to ActivityManager's list of running processes
        val activityProcessName = findProcessByActivityManager(context)
        if (!TextUtils.isEmpty(activityProcessName)) {
            return activityProcessName
        }

        /// If everything fails, read /proc/{pid}/cmdline
        return readProcessCmdline(context)
    }

    private fun findProcessByActivityManager(context: Context): String? {
        try {
            val activityManager: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processInfoList: List<ActivityManager.RunningAppProcessInfo>? =
                activityManager.runningAppProcesses
            if (processInfoList != null) {
                for (processInfo in processInfoList) {
                    // Matches on this process's own pid. A null list or no match falls through to
                    // null.
                    if (processInfo.pid == android.os.Process.myPid()) {
                        return processInfo.processName
                    }
                }
            }
        } catch (e: Throwable) {
            /// Ignore
        }
        return null
    }

    internal fun getProcessSuffix() : String? {
        // A null name maps to 0, so there is no suffix, and a colon at index 0 also gives no
        // suffix. Example: "com.a:push:x" yields "push_x".
        val namePos = processName?.indexOf(":") ?: 0
        var suffix : String? = null
        if (namePos > 0) {
            suffix = processName!!.substring(namePos + 1).replace(":".toRegex(), "_")
            logger?.debug(logTag, "buildProperties processFlag ($suffix)")
        }
        return suffix
    }

    private fun getApiProcessName(): String? {
        // Below API 28 this returns null, so the lookup moves on to reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        return null
    }

    private fun getReflectedProcessName(): String? {
        var processName: String? = null
        try {
            @SuppressLint("PrivateApi") val activityThread =
                Class.forName("android.app.ActivityThread", false,
                    Application::class.java.classLoader)
            val methodName = activityThread.getDeclaredMethod("currentProcessName")
            methodName.isAccessible = true
            // The method is static, so the receiver is null. A non-String result leaves
            // processName null.
            val name: Any? = methodName.invoke(null)
            if (name is String) processName = name
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return processName
    }


}
