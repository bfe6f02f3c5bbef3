/*
 * A table row keyed by host, DNS type and carrier, held in the annotated constructor fields. _id,
 * ipList and latelyIp carry no DbField mark. isAddressAvailable is false for an empty ipList.
 */
package com.heytap.httpdns.dnsList

import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbField
import okhttp6.httpdns.IpInfo

/**
 * A host's HTTP-DNS answer for one carrier: its addresses and the one used last.
 */
@DbEntity(tableName = "address_info")
data class AddressInfo(
    @field:DbField val host: String = "",
    @field:DbField val dnsType: Int = 0,
    @field:DbField var carrier: String = "",
) {
    var _id: Long = 0
    val ipList: MutableList<IpInfo> = mutableListOf()
    var latelyIp: IpInfo? = null

    /** Some address has neither expired nor failed lately. */
    val isAddressAvailable: Boolean
        get() = ipList.any { !it.isExpire && !it.isFailedRecently() }
}
