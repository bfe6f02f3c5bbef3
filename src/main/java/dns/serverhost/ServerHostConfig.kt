/*
 * Supplies the base URL and the relative paths of the HTTP-DNS requests. Every base-URL accessor
 * returns the same mutable serverUrl, whatever Env is passed, and the Env-based IP list is always
 * empty.
 */
package dns.serverhost

import app.core.Env

/**
 * Where the HTTP-DNS server answers: its address comes from the app's settings ("httpDnsServer",
 * e.g. "http://127.0.0.1:8687"); the paths below are its four requests.
 */
object ServerHostConfig {
    @JvmStatic
    var serverUrl: String = ""

    fun hostNameOf(env: Env): String = serverUrl

    fun envHostName(env: Env): String = serverUrl

    fun defaultString(): String = serverUrl

    /** No fixed addresses: the server is reached through its settings URL alone. */
    fun envIpList(env: Env): List<String> = emptyList()

    object Defaults {
        fun defaultUrl(): String = "/v1/whitelist"
    }
}

object ServerHost {
    object Paths {
        fun defaultPath(): String = "/v1/dns"
    }
}

/**
 * The nested objects only group accessors by role; none of them holds state.
 */
object HostUtil {
    object urlProvider {
        fun baseUrl(env: Env): String = ServerHostConfig.hostNameOf(env)
    }

    object ApiPath {
        object serverHost {
            fun path(): String = "/v1/serverhost"
        }
    }

    object Header {
        object gslb {
            /**
             * This header name differs from the TAP-GSLB-KEY header that HttpClient sends.
             */
            fun key(): String = "TAP-GSLB"

            fun value(): String = "1"
        }
    }
}

object HttpConfig {
    object Default {
        /** The allnet lookup's path. */
        fun create(): String = "/v1/allnet"
    }
}
