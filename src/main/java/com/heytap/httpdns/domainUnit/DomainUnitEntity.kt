/*
 * A row that names the domain-unit set for a host, with expire as a millisecond time and two more
 * text columns, aug and adg. _id has no DbField mark.
 */
package com.heytap.httpdns.domainUnit

import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbField

/**
 * The domain-unit set a host belongs to, until expire (ms).
 */
@DbEntity(tableName = "domain_unit")
data class DomainUnitEntity(
    @field:DbField val dnUnitSet: String = "",
    @field:DbField val expire: Long = 0,
    @field:DbField val host: String = "",
    @field:DbField val aug: String = "",
    @field:DbField val adg: String = "",
) {
    var _id: Long = 0
}
