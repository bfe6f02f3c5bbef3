package app.net.util

object NetworkNameUtil {
    /** The SSID without the quotes Android puts around it; the system's "unknown" marker gives null. */
    fun normalizeSsid(ssid: String): String? {
        val name = ssid.removeSurrounding("\"")
        return if (name.isEmpty() || name == "<unknown ssid>") null else name
    }
}
