/*
 * Keeps one stored key value in step between the shared preferences and an HttpDnsManager cache.
 * Construction registers getGslbKey as the deviceInfo provider, so reads go through the cache
 * loader, which falls back to the preferences value. saveGslbKey writes a changed, non-empty value
 * to both stores. The time getters read longs from the preferences and default to 0.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import app.callback.ConfigProvider
import app.command.SpKeys
import app.log2.Logger
import dns.callback.HttpDnsManager
import java.util.concurrent.ExecutorService

class DeviceResource constructor(val context: Context, val logger: Logger, val spConfig: SharedPreferences,
                                 val deviceInfo: ConfigProvider, val ioExecutor: ExecutorService) {

    private val tag = "DeviceResource"

    /**
     * The manager is only created the first time a key is read or saved.
     */
    private val gslbCacheLazy = lazy { HttpDnsManager.getInstance(ioExecutor) }
    private val gslbCache get() = gslbCacheLazy.value

    init {
        deviceInfo.setProvider {
            getGslbKey()
        }
    }

    /**
     * Returns the first loaded value, or "" when the manager, loader or result is null or empty.
     */
    fun getGslbKey(): String {
        return (gslbCache?.createKeyedLoader {
            listOfNotNull(spConfig.getString(DEVICE_GSLB_KEY, null))
        })?.setKey(DEVICE_GSLB_KEY)?.load()?.firstOrNull { true } ?: ""
    }

    fun saveGslbKey(value: String?) {
        if (value.isNullOrEmpty()) {
            return
        }
        logger.debug(tag, "saveTapGslbKey value:$value")
        // Both writes are skipped when the value already matches the current key.
        if (value != getGslbKey()) {
            gslbCache?.createCore()?.put(DEVICE_GSLB_KEY, listOf(value))
            spConfig.edit()?.apply {
                putString(DEVICE_GSLB_KEY, value)
                commit()
            }
        }
    }

    fun getUpdateTime(): Long {
        return spConfig.getLong(SpKeys.updateTimeKey(), 0)
    }

    fun getHostTime(host: String): Long {
        return spConfig.getLong(SpKeys.hostTimeKeyPrefix() + host, 0)
    }

    /**
     * For example, a host time of 5 and an update time of 7 give "5,7".
     */
    fun formatHostEntry(host: String): String {
        return "${getHostTime(host)},${getUpdateTime()}"
    }

    companion object {
        private const val DEVICE_GSLB_KEY = "TAP-GSLB-KEY"
    }
}
