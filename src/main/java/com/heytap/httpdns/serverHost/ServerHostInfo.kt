/*
 * A row giving a server's scheme, host, port and weight for a preset host and carrier, with checks
 * for matching, a non-empty host and expiry.
 */
package com.heytap.httpdns.serverHost

import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbField

/**
 * A server the HTTP-DNS requests for a preset host can go to, for one carrier.
 */
@DbEntity(tableName = "server_host")
data class ServerHostInfo(
    @field:DbField val presetHost: String = "",
    @field:DbField var carrier: String = "",
) {
    var _id: Long = 0
    @field:DbField
    var host: String = ""
    @field:DbField
    var scheme: String = "http"
    @field:DbField
    var port: Int = 0
    @field:DbField
    var expiredAt: Long = 0
    @field:DbField
    var weight: Int = 0

    /**
     * appVersion is compared with carrier, with null read as empty text. presetHost is never null,
     * so a null host never matches.
     */
    fun isMatched(host: String?, appVersion: String?): Boolean = presetHost == host && carrier == appVersion.orEmpty()

    fun isValid(): Boolean = host.isNotEmpty()

    /**
     * A row counts as expired once the current time reaches expiredAt, so the default of 0 makes a
     * fresh row expired.
     */
    fun isExpired(): Boolean = System.currentTimeMillis() >= expiredAt
}
