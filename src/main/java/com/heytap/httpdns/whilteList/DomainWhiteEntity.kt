/*
 * One row per host name in domain_white; _id carries no DbField mark.
 */
package com.heytap.httpdns.whilteList

import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbField

/**
 * A host that is resolved through HTTP-DNS.
 */
@DbEntity(tableName = "domain_white")
data class DomainWhiteEntity(@field:DbField val host: String = "") {
    var _id: Long = 0
}
