package app.adg

import android.content.Context
import android.content.SharedPreferences
import app.log2.Logger

/**
 * The device's distribution-group source, kept in the network preferences.
 */
object AdgSourceStore {
    private const val TAG = "AdgSourceStore"
    private const val PREFS = "pref_net_okhttp_adg"
    private const val KEY = "adg_source"

    val storage = Storage

    /** Reads what is stored, so the first lookup does not wait on the disk. */
    fun initialize(context: Context, logger: Logger) {
        storage.read(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE), logger)
    }

    object Storage {
        @Volatile
        private var cached: String? = null

        fun read(prefs: SharedPreferences?, logger: Logger): String? {
            cached?.let { return it }
            return prefs?.getString(KEY, null).also {
                cached = it
                logger.debug(TAG, "read adg source: $it")
            }
        }
    }
}
