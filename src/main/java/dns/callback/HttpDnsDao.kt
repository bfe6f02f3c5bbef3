/*
 * Stores HTTP DNS state (server hosts, resolved IPs, address records, domain unit sets and a white
 * list) in one SQLite database reached through DbHelper. Reads build QueryParams and call
 * queryEntities. Writes hand a DbTransaction to runTransaction, and most of them delete matching
 * rows before inserting with replace-on-conflict. Each data method catches exceptions, logs them
 * through the optional logger and returns null, an empty collection or nothing. One instance per
 * process comes from getOrCreate, and the database file name is derived lazily from the suffix
 * fixed by that first call.
 */
package dns.callback

import android.content.ContentValues
import android.content.Context
import app.db.DatabaseConfig
import app.db.DbHelper
import app.db.DbOperations
import app.db.DbTransaction
import app.device.ProcessNameResolver
import app.dns3.DnsType
import app.log2.Logger
import app.net.util.NullSafe
import app.query.QueryParams
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import okhttp6.httpdns.IpInfo

/** Escapes single quotes so a value can be placed inside a quoted SQL literal. */
private fun sqlEscape(value: Any?): String = value.toString().replace("'", "''")

/**
 * The constructor is private, so getOrCreate is the only way to build a DAO and share its
 * database.
 */
class HttpDnsDao private constructor(
    val context: Context,
    private val logger: Logger?,
    private var dbSuffix: String?
) {
    // Computed once, on first use of dbHelper. A null or empty suffix gives "net_okhttp_v3.db",
    // and suffix "push" gives "net_okhttp_v3_push.db".
    private val dbName: String by lazy {
        if (dbSuffix.isNullOrEmpty()) {
            "net_okhttp_v3.db"
        } else {
            "net_okhttp_v3_${dbSuffix}.db"
        }
    }

    // Schema version 1 with five entity tables. Being lazy, it is first built inside some caller's
    // try block, so a failure to open the database is logged like any query error.
    val dbHelper: DbHelper by lazy {
        DbHelper(
            context, DatabaseConfig(
                dbName, 1, arrayOf(
                    DomainUnitEntity::class.java,
                    DomainWhiteEntity::class.java,
                    ServerHostInfo::class.java,
                    IpInfo::class.java,
                    AddressInfo::class.java
                )
            )
        )
    }

    // Replaces every stored server row for presetHost with list, and each entry is stamped with
    // carrier before insertion.
    fun updateServerHostList(presetHost: String, carrier: String?, list: List<ServerHostInfo>) {
        try {
            dbHelper.runTransaction(ServerHostUpdateTask(presetHost, list, carrier))
        } catch (e: Exception) {
            logger?.error(TAG, "updateServerHostList sqlite error")
        }
    }

    // Returns null on error; otherwise it returns whatever queryEntities yields, which may also be
    // null.
    fun queryServerListByHost(host: String): List<ServerHostInfo>? {
        var list: List<ServerHostInfo>? = null
        try {
            list = dbHelper.queryEntities(
                QueryParams(
                    selection = "presetHost = ?",
                    selectionArgs = arrayOf(host)
                ), ServerHostInfo::class.java
            )
        } catch (e: Exception) {
            logger?.error(TAG, "queryServerListByHost sqlite error")
        }
        return list
    }

    fun queryServerHostList(): List<ServerHostInfo>? {
        var list: List<ServerHostInfo>? = null
        try {
            list = dbHelper.queryEntities(QueryParams(), ServerHostInfo::class.java)
        } catch (e: Exception) {
            logger?.error(TAG, "queryServerHostList sqlite error")
        }
        return list
    }

    // dnsType is matched by its numeric value written as a string, the same form the other dnsType
    // queries use.
    fun queryIpInfoList(host: String, dnsType: DnsType, carrier: String): List<IpInfo>? {
        var list: List<IpInfo>? = null
        try {
            list = dbHelper.queryEntities(
                QueryParams(
                    selection = "host = ? AND dnsType = ? AND carrier = ?",
                    selectionArgs = arrayOf(host, dnsType.value.toString(), carrier)
                ), IpInfo::class.java
            )
        } catch (e: Exception) {
            logger?.error(TAG, "queryIpInfoList sqlite error")
        }
        return list
    }

    // Builds the AddressInfo for a host, type and carrier triple from two tables: the first
    // matching AddressInfo row, then its ipList refilled from the IpInfo table.
    fun queryAddressInfo(host: String, dnsType: DnsType, carrier: String): AddressInfo? {
        var info: AddressInfo? = null
        try {
            info = dbHelper.queryEntities(
                QueryParams(
                    selection = "host = ? AND dnsType = ? AND carrier = ?",
                    selectionArgs = arrayOf(host, dnsType.value.toString(), carrier)
                ), AddressInfo::class.java
            )?.firstOrNull()
            // queryIpInfoList catches its own errors and returns null, so an IpInfo failure leaves
            // the address with the ipList it was loaded with instead of discarding it.
            val ipInfoList = queryIpInfoList(host, dnsType, carrier)
            if (info != null) {
                info.ipList.apply {
                    val currentList: MutableList<IpInfo> = this
                    if (ipInfoList != null) {
                        currentList.clear()
                        currentList.addAll(ipInfoList)
                    }
                }
            }
        } catch (e: Exception) {
            logger?.error(TAG, "queryAddressInfoList sqlite error")
            // Any exception in the address query drops the result entirely rather than returning a
            // half-filled object.
            info = null
        }
        return info
    }

    // Groups every IpInfo row of one DNS type by host and carrier joined with no separator, e.g.
    // host "a.com" and carrier "cm" give key "a.comcm". On error or a null query result the map is
    // empty.
    fun queryIpInfoByType(dnsType: DnsType): Map<String, List<IpInfo>> {
        var map: Map<String, List<IpInfo>> = emptyMap()
        try {
            val ipInfoList = dbHelper.queryEntities(
                QueryParams(
                    selection = "dnsType = ?",
                    selectionArgs = arrayOf(dnsType.value.toString())
                ), IpInfo::class.java
            )
            if (ipInfoList != null) {
                map = ipInfoList.groupBy {
                    it.host + it.carrier
                }
            }
        } catch (e: Exception) {
            logger?.error(TAG, "queryIpInfoByType sqlite error")
            map = emptyMap()
        }
        return map
    }

    // For each host, carrier and dnsType triple present in ipList, every stored row is replaced;
    // rows for triples not in the list are kept.
    fun insertOrReplaceIpInfo(ipList: List<IpInfo>) {
        try {
            dbHelper.runTransaction(IpInfoReplaceTask(ipList))
        } catch (e: Exception) {
            logger?.error(TAG, "insertOrReplaceIpInfo sqlite error")
        }
    }

    // Changes only the failure fields of existing rows, matching each row on all six identifying
    // columns, with values escaped by sqlEscape. A row with no match is not inserted, and the
    // affected count is only logged.
    fun updateIpInfo(ipList: List<IpInfo>) {
        try {
            dbHelper.runTransaction(object : DbTransaction {
                override fun run(db: DbOperations): Boolean {
                    ipList.forEach {
                        val ret = db.update(
                            ContentValues().apply {
                                put("failCount", it.failCount)
                                put("failTime", it.failTime)
                                put("failMsg", it.failMsg)
                            },
                            "host = '${sqlEscape(it.host)}' AND carrier = '${sqlEscape(it.carrier)}' AND dnsType = '${sqlEscape(it.dnsType)}'" +
                                    " AND ip = '${sqlEscape(it.ip)}' AND port = '${sqlEscape(it.port)}' AND dn_unit_set = '${sqlEscape(it.dnUnitSet)}'",
                            IpInfo::class.java
                        )
                        logger?.error(TAG, "updateIpInfo $it result $ret")
                    }
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.error(TAG, "updateIpInfo sqlite error")
        }
    }

    fun updateAddressInfos(addressInfo: AddressInfo) {
        try {
            dbHelper.runTransaction(AddressInfoReplaceTask(addressInfo))
        } catch (e: Exception) {
            logger?.error(TAG, "updateAddressInfos sqlite error")
        }
    }

    // A null query result becomes an empty list, so callers never receive null.
    fun getDnUnitSet(host: String): List<DomainUnitEntity> {
        var list = emptyList<DomainUnitEntity>()
        try {
            list = dbHelper.queryEntities(
                QueryParams(selection = "host = ?", selectionArgs = arrayOf(host)),
                DomainUnitEntity::class.java
            ) ?: emptyList()
        } catch (e: Exception) {
            logger?.error(TAG, "getDnUnitSet sqlite error")
        }
        return list
    }

    // Replaces domain unit rows for setInfo.host. With an empty aug every row for the host is
    // deleted; otherwise only the row with that aug is deleted. Then setInfo is inserted in the
    // same transaction.
    fun updateDnUnitSet(setInfo: DomainUnitEntity) {
        try {
            val hostTmp = setInfo.host
            dbHelper.runTransaction(object : DbTransaction {
                override fun run(db: DbOperations): Boolean {
                    // The empty-or-not choice is made on the value returned by NullSafe.orEmpty,
                    // but the non-empty branch escapes the raw setInfo.aug.
                    val unitSetTmp = NullSafe.orEmpty(setInfo.aug)
                    val ret = db.deleteWhere(
                        if (unitSetTmp.isEmpty()) "host = '${sqlEscape(hostTmp)}'" else "host='${sqlEscape(hostTmp)}' and aug='${sqlEscape(setInfo.aug)}'",
                        DomainUnitEntity::class.java
                    )
                    val resultIds = db.insertAll(
                        listOf(setInfo),
                        DbOperations.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT
                    )
                    logger?.debug(TAG, "updateDnUnitSet del $setInfo: $ret and insertRet:${resultIds?.firstOrNull()}")
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.error(TAG, "updateDnUnitSet sqlite error")
        }
    }

    // Uses the same delete rule as updateDnUnitSet but inserts nothing. With aug "" every unit row
    // for host goes; with aug "x" only the rows where aug is "x" go.
    fun clearDnUnitSet(host: String, aug: String) {
        try {
            dbHelper.runTransaction(object : DbTransaction {
                override fun run(db: DbOperations): Boolean {
                    val unitSetTmp = NullSafe.orEmpty(aug)
                    val ret = db.deleteWhere(
                        if (unitSetTmp.isEmpty()) "host = '${sqlEscape(host)}'" else "host='${sqlEscape(host)}' and aug='${sqlEscape(aug)}'",
                        DomainUnitEntity::class.java
                    )
                    logger?.debug(TAG, "updateDnUnitSet del $host: $ret")
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.error(TAG, "clearDnUnitSet sqlite error")
        }
    }

    // Runs WhiteListReplaceTask, which deletes with an empty selection before inserting dnList.
    // addWhiteList, by contrast, only inserts.
    fun updateWhiteDomainList(dnList: List<DomainWhiteEntity>) {
        try {
            dbHelper.runTransaction(WhiteListReplaceTask(dnList))
        } catch (e: Exception) {
            logger?.error(TAG, "updateWhiteDomainList sqlite error")
        }
    }

    // Merges into the stored white list: existing rows stay unless an insert conflicts with them.
    fun addWhiteList(dnList: List<DomainWhiteEntity>) {
        try {
            dbHelper.runTransaction(ListReplaceTask(dnList))
        } catch (e: Exception) {
            logger?.error(TAG, "addWhiteList sqlite error")
        }

    }

    // Reads the whole white-list table with default QueryParams, and a null result becomes an
    // empty list.
    fun getWhiteDomainList(): List<DomainWhiteEntity> {
        var list = emptyList<DomainWhiteEntity>()
        try {
            list = dbHelper.queryEntities(QueryParams(), DomainWhiteEntity::class.java) ?: emptyList()
        } catch (e: Exception) {
            logger?.error(TAG, "getWhiteDomainList sqlite error")
        }
        return list
    }

    // Insert-only transaction with no preceding delete, used by addWhiteList.
    private class ListReplaceTask(private val list: List<DomainWhiteEntity>) : DbTransaction {
        override fun run(db: DbOperations): Boolean {
            db.insertAll(list, DbOperations.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }

    // Deletes every server row for presetHost, then inserts list.
    private class ServerHostUpdateTask(
        private val presetHost: String,
        private val list: List<ServerHostInfo>,
        private val carrier: String?
    ) : DbTransaction {
        override fun run(db: DbOperations): Boolean {
            db.deleteWhere("presetHost = '${sqlEscape(presetHost)}'", ServerHostInfo::class.java)
            // Mutates the caller's ServerHostInfo objects: a null carrier becomes whatever
            // NullSafe.orEmpty returns for it.
            list.forEach { it.carrier = NullSafe.orEmpty(carrier) }
            db.insertAll(list, DbOperations.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }

    // Writes the AddressInfo row and its IP rows in one runTransaction call, each table first
    // cleared for the same host, carrier and dnsType key. queryAddressInfo later reassembles the
    // object from these two tables.
    private class AddressInfoReplaceTask(private val info: AddressInfo) : DbTransaction {
        override fun run(db: DbOperations): Boolean {
            db.deleteWhere(
                "host = '${sqlEscape(info.host)}' AND carrier = '${sqlEscape(info.carrier)}' AND dnsType = '${sqlEscape(info.dnsType)}'",
                AddressInfo::class.java
            )
            db.insertAll(listOf(info), DbOperations.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)

            db.deleteWhere(
                "host = '${sqlEscape(info.host)}' AND carrier = '${sqlEscape(info.carrier)}' AND dnsType = '${sqlEscape(info.dnsType)}'",
                IpInfo::class.java
            )
            // ipList entries are inserted as they are; their own host, carrier and dnsType fields
            // are not reset to match info.
            db.insertAll(info.ipList, DbOperations.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }

    // All deletes finish before the single insertAll. Two list entries that share a triple both
    // get stored, because the second delete runs before anything has been inserted.
    private class IpInfoReplaceTask(private val list: List<IpInfo>) : DbTransaction {
        override fun run(db: DbOperations): Boolean {
            list.forEach {
                db.deleteWhere(
                    "host = '${sqlEscape(it.host)}' AND carrier = '${sqlEscape(it.carrier)}' AND dnsType = '${sqlEscape(it.dnsType)}'",
                    IpInfo::class.java
                )
            }
            db.insertAll(list, DbOperations.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }

    // Backs updateWhiteDomainList: one deleteWhere call with an empty selection, then insertion of
    // the new list.
    private class WhiteListReplaceTask(private val list: List<DomainWhiteEntity>) : DbTransaction {
        override fun run(db: DbOperations): Boolean {
            db.deleteWhere("", DomainWhiteEntity::class.java)
            db.insertAll(list, DbOperations.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }

    companion object {
        private const val TAG = "HttpDnsDao"

        /**
         * Volatile so that the write made inside the synchronized block is seen by the unlocked
         * first read in getOrCreate, which makes the double-checked locking hold.
         */
        @Volatile
        private var instance: HttpDnsDao? = null

        internal fun getOrCreate(
            context: Context,
            logger: Logger? = null,
            dbSuffix: String? = "",
            appIdSuffix: String = "",
        ): HttpDnsDao =
            instance ?: synchronized(HttpDnsDao::class.java) {
                // The first call fixes logger and dbSuffix for the process; later calls with a
                // different suffix still get this same instance. Only the application context is
                // stored, so no shorter-lived context is held.
                // Without a given suffix, each sub-process gets its own database file.
                instance ?: (HttpDnsDao(context.applicationContext, logger, dbSuffix.takeUnless { it.isNullOrEmpty() }
                    ?: ProcessNameResolver(context.applicationContext, logger, appIdSuffix).getProcessSuffix()).apply {
                    // Published inside the lock before it is released, so a second caller waiting
                    // on the lock finds the instance and does not build another.
                    instance = this
                })
            }
    }
}
