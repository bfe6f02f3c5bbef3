/*
 * Declares the database facade callers use: inserts, deletes, queries returning ContentValues or
 * entities, updates, raw SQL, counts, transactions and queued execution.
 */
package app.db

import android.content.ContentValues
import app.query.QueryParams

interface DbOperations {

    /**
     * Chooses whether a conflicting insert keeps the existing row or replaces it.
     */
    enum class InsertType {
        TYPE_INSERT_IGNORE_ON_CONFLICT,
        TYPE_INSERT_REPLACE_ON_CONFLICT
    }

    fun insertAll(entityList: List<Any>, insertType: InsertType): Array<Long>?

    fun delete(classType: Class<*>, whereClause: String?): Int

    fun deleteWhere(whereClause: String?, classType: Class<*>): Int

    fun query(queryParam: QueryParams, classType: Class<*>): List<ContentValues>?

    fun <T> rawQueryEntities(sql: String, classType: Class<T>): List<T>?

    fun <T> queryEntities(queryParam: QueryParams, classType: Class<T>): List<T>?

    fun rawQuery(sql: String): List<ContentValues>?

    fun update(data: ContentValues, where: String?, classType: Class<*>): Int

    fun execSql(sql: String)

    fun count(classType: Class<*>): Int

    fun close()

    fun runTransaction(callback: DbTransaction)

    fun executeOnQueue(queueExecutor: QueueExecutor)
}
