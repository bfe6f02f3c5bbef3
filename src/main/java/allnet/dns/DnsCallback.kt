/*
 * Contract for reporting a DNS lookup's outcome and cache origin, and for deciding whether an IP
 * for a host passes validation.
 */
package allnet.dns

import android.content.Context

interface DnsCallback {
    fun onDnsEvent(
        context: Context,
        host: String,
        key: String,
        isSucc: Boolean,
        isFromCache: Boolean,
        msg: String
    )

    fun validate(
        context: Context?,
        host: String?,
        index: Int?,
        ip: String?
    ): Boolean
}
