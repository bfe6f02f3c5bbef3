/*
 * Reports device and network details through ConfigProvider: whether a network is up, a label for
 * the current connection (the Wi-Fi SSID or the SIM operator name), a coarse network generation,
 * the device model and brand, and a numeric region string made by hashing a source value. Each
 * network query asks ConnectivityManager for the active network at call time. When there is no
 * active network, or a call throws, it falls back to fixed labels such as "unknown", "wifi" or
 * "mobile". When ssidDisabled is set, or no SSID is found, the Wi-Fi label comes from the callback
 * stored by setProvider, so that callback must be set before getVersion for it to be used.
 * getRegion hashes the constructor's adgValid when it is non-empty and otherwise reads
 * AdgSourceStore under a lock.
 */
package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import app.adg.AdgSourceStore
import app.callback.ConfigProvider
import app.log2.Logger
import app.net.util.NetworkNameUtil
import kotlin.math.abs

class DeviceInfo(
    private val context: Context,
    private val logger: Logger,
    adgValid: String,
    private val ssidDisabled: Boolean,
    private val prefs: SharedPreferences?
) : ConfigProvider {

    /**
     * Held only around the AdgSourceStore read in getRegion, so concurrent callers do not read the
     * store at the same time.
     */
    private val lock = Any()

    /**
     * Stays null until setProvider is called; until then getTapGlsb returns null and getVersion
     * falls back to WIFI_LABEL.
     */
    private var tapGlsb: (() -> String)? = null

    @Volatile
    private var adgValue: String = adgValid

    companion object {
        val TAG: String = DeviceInfo::class.java.simpleName

        private const val MCS_EXTENSION = ".mcs"
        private const val INI_EXTENSION = ".ini"
        private const val CLIENT_ID = "clientId"
        val MCS_MSG_FILE = "mcs_msg$INI_EXTENSION"

        private const val WIFI = "wifi"
        private const val UNKNOWN = "unknown"
        val WIFI_LABEL: String = WIFI
        private const val MOBILE_LABEL = "mobile"
        private const val UNKNOWN_TEXT = "0"
        private const val NONE_TEXT = "none"

        private const val DEFAULT_NET_TYPE = 0
        private const val MAX_KEY_LENGTH = 15

        private const val CARRIER_CM = "cm"
        private const val CARRIER_CU = "cu"
        private const val CARRIER_CT = "ct"
        private const val CARRIER_OTHER = "ot"
        private const val BGP = "bgp"

        private var cachedSsid: String? = NONE_TEXT
        private var cachedCarrier: String? = NONE_TEXT

        val NT_GPRS = TelephonyManager.NETWORK_TYPE_GPRS
        val NT_EDGE = TelephonyManager.NETWORK_TYPE_EDGE
        val NT_UMTS = TelephonyManager.NETWORK_TYPE_UMTS
        val NT_CDMA = TelephonyManager.NETWORK_TYPE_CDMA
        val NT_EVDO_0 = TelephonyManager.NETWORK_TYPE_EVDO_0
        val NT_EVDO_A = TelephonyManager.NETWORK_TYPE_EVDO_A
        val NT_1XRTT = TelephonyManager.NETWORK_TYPE_1xRTT
        val NT_HSDPA = TelephonyManager.NETWORK_TYPE_HSDPA
        val NT_HSUPA = TelephonyManager.NETWORK_TYPE_HSUPA
        val NT_HSPA = TelephonyManager.NETWORK_TYPE_HSPA
        val NT_IDEN = TelephonyManager.NETWORK_TYPE_IDEN
        val NT_EVDO_B = TelephonyManager.NETWORK_TYPE_EVDO_B
        val NT_LTE = TelephonyManager.NETWORK_TYPE_LTE
        val NT_EHRPD = TelephonyManager.NETWORK_TYPE_EHRPD
        val NT_HSPAP = TelephonyManager.NETWORK_TYPE_HSPAP

        /**
         * These codes lie outside the TelephonyManager network type values, so toNetworkGroup can
         * tell a missing network or Wi-Fi apart from a real cellular type.
         */
        const val NET_NONE = -1
        const val NET_CM = -100
        const val NET_WIFI = -101
        const val NET_GROUP_2G = 1
        const val NET_GROUP_3G = 2
        const val NET_GROUP_4G = 3
        /**
         * Equal to NET_WIFI, so a Wi-Fi code passes through toNetworkGroup unchanged.
         */
        const val NET_GROUP_WIFI = -101
        const val NET_GROUP_NONE = -1
    }

    /**
     * Buckets a raw code into a generation group, for example NT_HSPAP maps to NET_GROUP_3G (2)
     * and NT_LTE maps to NET_GROUP_4G (3). Any cellular type not listed falls through to
     * DEFAULT_NET_TYPE (0), which getNetworkType reports as "UNKNOWN".
     */
    fun toNetworkGroup(net: Int): Int = when {
        net == NET_NONE -> NET_GROUP_NONE
        net == NET_WIFI -> NET_GROUP_WIFI
        net == NT_GPRS || net == NT_EDGE || net == NT_CDMA || net == NT_1XRTT || net == NT_IDEN -> NET_GROUP_2G
        net == NT_UMTS || net == NT_EVDO_0 || net == NT_EVDO_A || net == NT_HSDPA ||
                net == NT_HSUPA || net == NT_HSPA || net == NT_EVDO_B || net == NT_EHRPD || net == NT_HSPAP -> NET_GROUP_3G
        net == NT_LTE -> NET_GROUP_4G
        else -> DEFAULT_NET_TYPE
    }

    override fun setProvider(tapGlsb: () -> String) {
        this.tapGlsb = tapGlsb
    }

    @SuppressLint("MissingPermission")
    override fun isEnabled(): Boolean = try {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        // Counts the network as usable if it is either available or connected; the check does not
        // need both.
        info != null && (info.isAvailable || info.isConnected)
    } catch (e: Exception) {
        logger.error(TAG, "isConnectNet", e)
        false
    }

    /**
     * Returns "wifi" on Wi-Fi. For any other active network type it returns the SIM operator name,
     * or "mobile" when that name is empty. It returns "unknown" when there is no active network or
     * a call throws.
     */
    @SuppressLint("MissingPermission")
    fun getCarrierName(): String {
        return try {
            var result = ""
            val magager  = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = magager.activeNetworkInfo
            if(networkInfo != null){
                val netType = networkInfo.type
                if(netType == ConnectivityManager.TYPE_WIFI){
                    return WIFI
                }else{
                    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val operatorNameA = telephonyManager.getSimOperatorName()
                    val operatorName = operatorNameA?:""
                    result = operatorName
                    if(result.isNullOrEmpty()){
                        result = "mobile"
                    }
                }
                return result
            }
            return "unknown"
        }catch (e: Throwable){
            logger.error(TAG, "getCarrierName--Exception", e)
            return "unknown"
        }

    }

    @SuppressLint("MissingPermission")
    fun getNetworkType(): String  {
        var netType: Int = DEFAULT_NET_TYPE
        try {
            val cm  = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            // Here both conditions must hold, which is stricter than isEnabled; a network that is
            // available but not connected is reported as NET_NONE.
            if(networkInfo !=null && networkInfo.isAvailable && networkInfo.isConnected){
                val nType = networkInfo.type
                if(nType == ConnectivityManager.TYPE_WIFI){
                    netType = NET_WIFI
                }else{
                    if(nType == ConnectivityManager.TYPE_MOBILE){
                        netType = NET_CM
                        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        // The raw TelephonyManager type replaces NET_CM before grouping, so NET_CM
                        // is never what reaches toNetworkGroup.
                        netType = telephonyManager.networkType
                    }
                }
            }else{
                netType = NET_NONE
            }
        }catch (e: Throwable){
            // After an exception netType keeps DEFAULT_NET_TYPE, so the result is "UNKNOWN".
            logger.error(TAG, "getNetworkType", e)
        }

        val group = toNetworkGroup(netType)
        // NET_GROUP_NONE also lands in the else branch, so "no network" and "unrecognised type"
        // both read "UNKNOWN".
        return when(group){
            NET_GROUP_WIFI -> "WIFI"
            NET_GROUP_2G -> "2G"
            NET_GROUP_3G -> "3G"
            NET_GROUP_4G -> "4G"
            else -> "UNKNOWN"
        }
    }

    @SuppressLint("MissingPermission")
    override fun getVersion(): String? {
        return runCatching {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.activeNetworkInfo

            // Differs from getCarrierName only on Wi-Fi, where it returns a network name instead
            // of the fixed "wifi".
            if (info == null) {
                UNKNOWN
            } else if (info.type == ConnectivityManager.TYPE_WIFI) {
                var ssid: String? = WIFI_LABEL               // 先给兜底，避免 catch 时无值
                try {
                    // With ssidDisabled set, name is null, so the label always comes from the
                    // tapGlsb callback or WIFI_LABEL.
                    val name: String? = if (!ssidDisabled) getWifiSsid(context) else null
                    ssid = if (!name.isNullOrEmpty()) {
                        NetworkNameUtil.normalizeSsid(name)
                    } else {
                        val tap = getTapGlsb()
                        if (tap.isNullOrEmpty()) WIFI_LABEL else tap
                    }
                } catch (e: Throwable) {
                    // Failures here are logged at debug level only, and ssid keeps whatever value
                    // it held before the throw.
                    logger.debug(TAG, "get ssid error", e)
                }
                ssid  // 最后一行就是 return 值
            } else {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val carrier = tm.simOperatorName
                if (carrier.isNullOrEmpty()) MOBILE_LABEL else carrier
            }
        }.getOrElse {
            // Catches anything thrown outside the inner SSID try, such as a failed service lookup,
            // and reports UNKNOWN.
            logger.error(TAG, "getCarrierName--Exception", it)
            UNKNOWN
        }
    }


    override fun getName(): String {
        return Build.MODEL
    }

    override fun getAppId(): String {
        return Build.BRAND
    }

    /**
     * Both branches return the absolute hash of the source string modulo 100000, so the same
     * source always gives the same region string.
     */
    override  fun getRegion(): String {
        return if (adgValue.isNotEmpty()) {
            "adgSource is $adgValue".also { logger.debug(TAG, it) }
            (abs(adgValue.hashCode()) % 100000).toString()
        } else {
            synchronized(lock) {
                // Reads the stored source with the possibly null prefs; a null read becomes an
                // empty string through orEmpty before hashing.
                val value = AdgSourceStore.storage.read(prefs, logger).orEmpty()
                "adgSource is $value".also { logger.debug(TAG, it) }
                (abs(value.hashCode()) % 100000).toString()
            }
        }
    }
    // ----- Internal utils -----

    fun getTapGlsb(): String? = tapGlsb?.invoke()

    /**
     * The path depends on the SDK level. Up to O it reads WifiManager.connectionInfo. Up to Q it
     * reads the active network's extraInfo, returning "" when that network is missing,
     * disconnected or has no extra info. Above Q it always returns "". Surrounding quotes are
     * stripped, so "\"HomeNet\"" becomes HomeNet.
     */
    @SuppressLint("MissingPermission")
    fun getWifiSsid(context: Context): String {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O){
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            return wifiInfo.ssid.replace("\"", "")
        }else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q){
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            val info = manager?.let {
                val activeNetwork = (it as ConnectivityManager).activeNetworkInfo
                if(activeNetwork == null || !activeNetwork.isConnected){
                    return ""
                }else{
                    activeNetwork.extraInfo ?: return ""

                }
            }
            return info?.replace("\"","") ?: ""
        }
        return ""
    }
}
