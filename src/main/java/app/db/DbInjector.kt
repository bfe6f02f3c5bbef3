/*
 * Moves data between entity objects and SQLite rows by reflection, using the table name and
 * field-to-column map that a DbSchemaProvider returns for each class. Inserts read each mapped
 * field into ContentValues through putValue. Entity queries either build a
 * SupportSQLiteQueryBuilder from QueryParams or run raw SQL, then create one instance per row and
 * fill its _id and mapped fields through getColumnValue. Untyped queries copy each cursor column
 * into ContentValues through putCursorColumn. Lists are written as ';'-joined text and split again
 * on read, and most failures are logged through Logger and returned as null, 0 or -1 rather than
 * thrown.
 */
package app.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import app.config.Logger
import app.config.ReflectHelper
import app.db.schema.DbSchemaProvider
import app.query.QueryParams

object DbInjector {

    const val TAG = "DbInjector"

    fun insertEntities(
        parser: DbSchemaProvider,
        db: SupportSQLiteDatabase,
        entityList: List<*>,
        insertType: DbOperations.InsertType
    ): Array<Long>? {
        // An empty list, or one whose first element is null, returns null; otherwise the first
        // element's class decides the table and column map used for every element.
        if (entityList.isEmpty()) return null
        val t = entityList[0] ?: return null
        val classType = t::class.java
        val columnMap = parser.getColumnMap(classType)
        val tableName = parser.getTableName(classType)
        // Without a column map or a table name nothing is written and null is returned.
        if (columnMap == null || TextUtils.isEmpty(tableName)) return null
        val entries = columnMap.entries
        var index = 0
        // Rows that were not inserted keep -1
        val result = Array<Long>(entityList.size) { -1L }
        // An exception ends the whole loop: rows inserted earlier stay in the table and keep their
        // ids, and later slots stay -1, e.g. three entities failing on the second give [id, -1,
        // -1].
        try {
            for (t in entityList) {
                val contentValues = ContentValues()
                for ((key, value) in entries) {
                    if (t != null) {
                        val argValue = ReflectHelper.getFieldValueOfClass(classType, key, t)
                        // putValue adds nothing for null field values, so those columns take the
                        // table default.
                        putValue(contentValues, value.name!!, argValue)
                    }
                }
                // index advances once per element, so each result slot matches the entity at the
                // same position; the insert returns the new row id, or -1 when no row was added.
                result[index++] = when (insertType) {
                    DbOperations.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT ->
                        db.insert(tableName, SQLiteDatabase.CONFLICT_IGNORE, contentValues)
                    DbOperations.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT ->
                        db.insert(tableName, SQLiteDatabase.CONFLICT_REPLACE, contentValues)
                }
            }
        } catch (e: Exception) {
            Logger.error(throwable = e)
        }
        return result
    }

    /**
     * 删除数据库表内容
     * @param parser     操作器
     * @param classType     ORM对象类型
     * @param db            DB实例
     * @param whereClause   where语句
     */
    fun deleteRows(
        parser: DbSchemaProvider,
        classType: Class<*>,
        db: SupportSQLiteDatabase,
        whereClause: String?
    ): Int {
        val tableName = parser.getTableName(classType)
        if (TextUtils.isEmpty(tableName)) return 0
        // A null whereClause deletes every row; no selection arguments are bound, so the clause
        // must carry literal values.
        return db.delete(tableName, whereClause, null)
    }

    /**
     * 自定义SQL查询
     */
    fun rawQuery(db: SupportSQLiteDatabase, query: String): List<ContentValues>? {
        // Passing a null QueryParams is what makes queryValues run the SQL text as is.
        return queryValues(null, null, db, null, query)
    }

    /**
     * 查询
     */
    fun query(parser: DbSchemaProvider, classType: Class<*>, db: SupportSQLiteDatabase, queryParam: QueryParams?): List<ContentValues>? {
        // A missing QueryParams is replaced by a default one so queryValues takes the builder
        // branch, never the raw-SQL branch.
        return queryValues(parser, classType, db, queryParam ?: QueryParams(), null)
    }

    /**
     * 根查询
     */
    private fun queryValues(
        parser: DbSchemaProvider?,
        classType: Class<*>?,
        db: SupportSQLiteDatabase,
        queryParam: QueryParams?,
        query: String?
    ): List<ContentValues>? {
        var cursor: Cursor? = null
        try {
            // A null queryParam selects raw SQL; otherwise parser and classType must be non-null,
            // since they are dereferenced with !! to get the table name.
            cursor = if (queryParam == null) {
                db.query(query)
            } else {
                val builder = SupportSQLiteQueryBuilder.builder(parser!!.getTableName(classType!!))
                if (queryParam.distinct) builder.distinct()
                builder.columns(queryParam.columns)
                    .selection(queryParam.selection, queryParam.selectionArgs)
                    .groupBy(queryParam.groupBy)
                    .having(queryParam.having)
                    .orderBy(queryParam.orderBy)
                    .limit(queryParam.limit)
                db.query(builder.create())
            }
            if (cursor == null) return null
            // A query with no rows returns null rather than an empty list, so null means either no
            // rows or a logged failure.
            if (!cursor!!.moveToFirst()) {
                cursor!!.close()
                return null
            }
            val result = ArrayList<ContentValues>()
            do {
                val contentValues = ContentValues()
                val columnCount = cursor!!.columnCount
                // Every result column is copied, typed by the value SQLite holds in that row
                // rather than by any entity field.
                for (i in 0 until columnCount) {
                    putCursorColumn(contentValues, cursor!!, i)
                }
                result.add(contentValues)
            } while (cursor!!.moveToNext())
            cursor!!.close()
            return result
        } catch (e: Exception) {
            Logger.error(throwable = e)
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * 查询对象
     */
    fun <T> queryEntities(parser: DbSchemaProvider?, classType: Class<T>, db: SupportSQLiteDatabase,
                          queryParam: QueryParams?): List<T>? {
        // Unlike rawQueryEntities, a null parser is accepted here and gives null.
        parser ?: return null
        return queryEntitiesInternal(parser, classType, db, queryParam ?: QueryParams(), null)
    }

    /**
     * 自定义SQL查询对象
     */
    fun <T> rawQueryEntities(parser: DbSchemaProvider, classType: Class<T>, db: SupportSQLiteDatabase, query: String): List<T>? {
        return queryEntitiesInternal(parser, classType, db, null, query)
    }

    /**
     * 查询对象
     */
    private fun <T> queryEntitiesInternal(parser: DbSchemaProvider, classType: Class<T>, db: SupportSQLiteDatabase,
                                          queryParam: QueryParams?, query: String?): List<T>? {
        // No column map for the class returns null before any query is run.
        val columnMap = parser.getColumnMap(classType) ?: return null
        var cursor: Cursor? = null
        try {
            cursor = if (queryParam == null) {
                db.query(query)
            } else {
                val builder = SupportSQLiteQueryBuilder.builder(parser.getTableName(classType))
                if (queryParam.distinct) builder.distinct()
                builder.columns(queryParam.columns)
                    .selection(queryParam.selection, queryParam.selectionArgs)
                    .groupBy(queryParam.groupBy)
                    .having(queryParam.having)
                    .orderBy(queryParam.orderBy)
                    .limit(queryParam.limit)
                db.query(builder.create())
            }
            if (cursor == null || !cursor.moveToFirst()) {
                cursor?.close()
                return null
            }
            val entrySet = columnMap.entries
            val result = ArrayList<T>()
            do {
                // Each row gets a fresh instance; if createInstance gives null, the row is left
                // out.
                val t = ReflectHelper.createInstance(classType) as? T
                if (t != null) {
                    // Rows without an _id are skipped
                    val id = getColumnValue(cursor, "_id", java.lang.Long.TYPE) ?: continue
                    // _id is read as a Long and set on the field named _id apart from the column
                    // map; the continue above jumps to the moveToNext check, so later rows are
                    // still read.
                    ReflectHelper.setFieldValueOfClass(classType, "_id", t, id)
                    for ((key, value) in entrySet) {
                        // Columns that getColumnValue cannot read give null and leave the field at
                        // the value createInstance set.
                        val columnValue = getColumnValue(cursor, value.name!!, value.type!!) ?: continue
                        ReflectHelper.setFieldValueOfClass(classType, key, t, columnValue)
                    }
                    result.add(t)
                }
            } while (cursor.moveToNext())
            cursor.close()
            return result
        } catch (e: Exception) {
            Logger.error(throwable = e)
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Picks the Cursor getter from the field's declared class, boxed or primitive; booleans come
     * from an integer where only 1 is true, lists come from ';'-separated text, and any other
     * class or a read error gives null.
     */
    private fun getColumnValue(cursor: Cursor, columnName: String, columnType: Class<*>): Any? {
        try {
            val index = cursor.getColumnIndex(columnName)
            if (Integer.TYPE == columnType || Int::class.javaObjectType == columnType) return cursor.getInt(index)
            if (java.lang.Long.TYPE == columnType || Long::class.javaObjectType == columnType) return cursor.getLong(index)
            if (java.lang.Double.TYPE == columnType || Double::class.javaObjectType == columnType) return cursor.getDouble(index)
            if (java.lang.Float.TYPE == columnType || Float::class.javaObjectType == columnType) return cursor.getFloat(index)
            if (String::class.java == columnType) return cursor.getString(index)
            if (java.lang.Boolean.TYPE == columnType || Boolean::class.javaObjectType == columnType) return cursor.getInt(index) == 1
            if (ByteArray::class.java == columnType) return cursor.getBlob(index)
            if (List::class.java == columnType) {
                val str = cursor.getString(index)
                return if (TextUtils.isEmpty(str)) {
                    null
                } else str.split(";".toRegex()).dropLastWhile { it.isEmpty() }
            }
        } catch (e: Exception) {
            Logger.error(throwable = e)
        }
        return null
    }

    /**
     * Copies one column into ContentValues under its own name; integers become Long, floats become
     * Double, and NULL values or unnamed columns add no key at all.
     */
    private fun putCursorColumn(contentValues: ContentValues, cursor: Cursor, index: Int) {
        val type = cursor.getType(index)
        val columnName = cursor.getColumnName(index)
        if (TextUtils.isEmpty(columnName)) return
        when (type) {
            Cursor.FIELD_TYPE_BLOB -> contentValues.put(columnName, cursor.getBlob(index))
            Cursor.FIELD_TYPE_FLOAT -> contentValues.put(columnName, cursor.getDouble(index))
            Cursor.FIELD_TYPE_INTEGER -> contentValues.put(columnName, cursor.getLong(index))
            Cursor.FIELD_TYPE_STRING -> contentValues.put(columnName, cursor.getString(index))
        }
    }

    /**
     * Adds one field value under its column name; null values and classes outside the listed ones
     * add nothing, and booleans are bound as SQLite integers 1 or 0, which getColumnValue reads
     * back.
     */
    private fun putValue(contentValues: ContentValues, colName: String, value: Any?) {
        if (value == null) return
        try {
            when (value) {
                is Long -> contentValues.put(colName, value.toLong())
                is Int -> contentValues.put(colName, value.toInt())
                is Double -> contentValues.put(colName, value.toDouble())
                is Float -> contentValues.put(colName, value.toFloat())
                is String -> contentValues.put(colName, value.toString())
                is Boolean -> contentValues.put(colName, value)
                is ByteArray -> contentValues.put(colName, value)
                is List<*> -> {
                    // Joins items with ';' and no trailing separator, e.g. [1, 2, 3] becomes
                    // "1;2;3"; an empty list becomes "", which getColumnValue reads back as null.
                    val len = value.size
                    var i = 0
                    val sb = StringBuilder()
                    for (v in value) {
                        sb.append(v)
                        if (++i < len) {
                            sb.append(";")
                        }
                    }
                    contentValues.put(colName, sb.toString())
                }
            }
        } catch (e: Exception) {
            Logger.error(throwable = e)
        }

    }

    /**
     * Counts every row of the class's table; -1 means the query failed or returned no row.
     */
    fun <T> count(parser: DbSchemaProvider, classType: Class<T>, db: SupportSQLiteDatabase): Int {
        val sql = "select count(*) from " + parser.getTableName(classType)
        var cursor: Cursor? = null
        var ret = -1
        try {
            cursor = db.query(sql)
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getInt(0)
            }
        } catch (e: Exception) {
            Logger.error(throwable = e)
        } finally {
            cursor?.close()
        }
        return ret
    }

    fun update(parser: DbSchemaProvider, db: SupportSQLiteDatabase, contentValues: ContentValues,
               classType: Class<*>, where: String?): Int {
        val tableName = parser.getTableName(classType)
        if (TextUtils.isEmpty(tableName)) return 0
        try {
            // Uses CONFLICT_REPLACE, so an update hitting a unique constraint replaces the
            // conflicting row; the where text is used with no bound arguments, and a failure
            // returns 0 like a missing table.
            return db.update(tableName, SQLiteDatabase.CONFLICT_REPLACE, contentValues, where, null)
        } catch (e: Exception) {
            Logger.error(throwable = e)
        }
        return 0
    }

    /**
     * Same as count but appends whereClause after " where ", so the clause must be complete SQL
     * text; -1 again marks failure.
     */
    fun <T> countWhere(parser: DbSchemaProvider, classType: Class<T>, whereClause: String?, db: SupportSQLiteDatabase): Int {
        val sql = "select count(*) from " + parser.getTableName(classType) + " where " + whereClause
        var cursor: Cursor? = null
        var ret = -1
        try {
            cursor = db.query(sql)
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getInt(0)
            }
        } catch (e: Exception) {
            Logger.error(throwable = e)
        } finally {
            cursor?.close()
        }
        return ret
    }
}
