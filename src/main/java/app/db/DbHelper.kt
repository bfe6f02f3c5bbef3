package app.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import app.db.schema.EntitySchema
import app.query.QueryParams
import java.util.concurrent.Executors

/**
 * The database of the given entity classes: tables, indexes and upgrades come from their
 * annotations, and every operation goes through DbInjector.
 */
class DbHelper(context: Context, config: DatabaseConfig) : DbOperations {
    private val schema = EntitySchema().apply { registerEntities(config.dbTableClasses) }
    private val queue = Executors.newSingleThreadExecutor()
    private val openHelper = object : SQLiteOpenHelper(context, config.dbName, null, config.dbVersion) {
        override fun onCreate(db: SQLiteDatabase) {
            schema.getCreateStatements()?.forEach { db.execSQL(it) }
            schema.getIndexStatements()?.forEach { db.execSQL(it) }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            schema.getUpgradeStatements(oldVersion)?.forEach { db.execSQL(it) }
            schema.getIndexStatements()?.forEach { db.execSQL(it) }
        }
    }
    private val db: SupportSQLiteDatabase by lazy { SupportSQLiteDatabase(openHelper.writableDatabase) }

    override fun insertAll(entityList: List<Any>, insertType: DbOperations.InsertType): Array<Long>? =
        DbInjector.insertEntities(schema, db, entityList, insertType)

    override fun delete(classType: Class<*>, whereClause: String?): Int =
        DbInjector.deleteRows(schema, classType, db, whereClause)

    override fun deleteWhere(whereClause: String?, classType: Class<*>): Int = delete(classType, whereClause)

    override fun query(queryParam: QueryParams, classType: Class<*>): List<ContentValues>? =
        DbInjector.query(schema, classType, db, queryParam)

    override fun <T> rawQueryEntities(sql: String, classType: Class<T>): List<T>? =
        DbInjector.rawQueryEntities(schema, classType, db, sql)

    override fun <T> queryEntities(queryParam: QueryParams, classType: Class<T>): List<T>? =
        DbInjector.queryEntities(schema, classType, db, queryParam)

    override fun rawQuery(sql: String): List<ContentValues>? = DbInjector.rawQuery(db, sql)

    override fun update(data: ContentValues, where: String?, classType: Class<*>): Int =
        DbInjector.update(schema, db, data, classType, where)

    override fun execSql(sql: String) = db.execSQL(sql)

    override fun count(classType: Class<*>): Int = DbInjector.count(schema, classType, db)

    override fun close() {
        openHelper.close()
    }

    /** All of the callback's work is kept only when it returns true. */
    override fun runTransaction(callback: DbTransaction) {
        db.beginTransaction()
        try {
            if (callback.run(this)) {
                db.setTransactionSuccessful()
            }
        } finally {
            db.endTransaction()
        }
    }

    override fun executeOnQueue(queueExecutor: QueueExecutor) {
        queue.execute { queueExecutor.execute(this) }
    }
}
