package app.db2

import app.schema.ColumnInfo

/**
 * sql生成器
 *
 */
class SqlBuilder {
    companion object {
        fun toSqlType(columnType: Class<*>?): String? {
            if (columnType == null) return null

            // Matching is by exact class, primitive or boxed. An unmapped or null type gives null.
            return when (columnType) {
                Int::class.java, Int::class.javaObjectType,
                Long::class.java, Long::class.javaObjectType,
                Boolean::class.java, Boolean::class.javaObjectType -> "integer"

                Double::class.java, Double::class.javaObjectType,
                Float::class.java, Float::class.javaObjectType -> "real"

                ByteArray::class.java -> "blob"

                String::class.java-> "text"
                List::class.java -> "text"
                else -> null
            }
        }


        /**
         * create index sql
         *
         * @param indexName index name
         * @param indexColumnList index column list
         * @return CREATE INDEX IF NOT EXISTS idx_imei ON bid(imei)
         */
        fun createIndexSql(indexName: String, tableName: String, indexColumnList: List<String>?): String? {
            // An empty table name yields null rather than a partial statement.
            if (tableName.isEmpty()) {
                return null
            }
            val builder = StringBuilder()

            // Names are interpolated unquoted. For ("idx_imei", "bid", ["imei", "ts"]) the result
            // is "CREATE INDEX IF NOT EXISTS idx_imei ON bid(imei, ts)".
            builder.append("CREATE INDEX IF NOT EXISTS $indexName ON $tableName")

            // A null or empty column list leaves the parentheses off entirely.
            if (indexColumnList != null && indexColumnList.isNotEmpty()) {
                builder.append("(")
                indexColumnList.forEachIndexed { index, columnName ->
                    if (index != 0) {
                        builder.append(", $columnName")
                    } else {
                        builder.append(columnName)
                    }
                }
                builder.append(")")
            }
            return builder.toString()
        }

        /**
         * create table sql
         *
         * @param tableName table name
         * @param columnMap column info map
         * @return if success return sql; else return null
         */
        fun createTableSql(tableName: String?, columnMap: Map<String, ColumnInfo>?): String? {
            if (tableName == null || tableName.isEmpty()) {
                return null
            }

            if (columnMap == null) {
                return null
            }
            val builder = StringBuilder()
            builder.append("create table ")
            builder.append(tableName)
            builder.append(" ")
            // Every table gets an autoincrement _id first, so each mapped column is preceded by ",
            // ".
            builder.append("( _id integer primary key autoincrement, ")

            var index = 0
            val columnCount = columnMap.size

            columnMap.forEach {
                val propertyName: String = it.key
                val column = it.value
                // index is counted before the empty-key skip, so it tracks map position and the
                // closing parenthesis follows the entry at position columnCount.
                index++
                if (propertyName.isEmpty()) {
                    return@forEach
                }
                val sqlType = toSqlType(column.type)

                // The SQL column name comes from ColumnInfo.name. The map key is only checked for
                // emptiness.
                builder.append(column.name)
                builder.append(" ")
                builder.append(sqlType)

                if (!column.nullable) {
                    builder.append(" not null unique")
                }

                if (index == columnCount) {
                    builder.append(")")
                } else {
                    builder.append(", ")
                }
            }
            return builder.toString()
        }

        /**
         * alter table add column
         * ALTER TABLE bid ADD COLUMN ip text NOT NULL UNIQUE
         * @param tableName table name
         * @param column column info
         * @return sql, or null if tableName is empty
         */
        fun addColumnSql(tableName: String, column: ColumnInfo): String? {
            if (tableName.isEmpty()) {
                return null
            }
            val builder = StringBuilder()
            builder.append("ALTER TABLE $tableName")
            builder.append(" ADD COLUMN ${column.name}")
            builder.append(" ${toSqlType(column.type)}")
            if (!column.nullable) {
                builder.append(" NOT NULL UNIQUE")
            }
            return builder.toString()
        }
    }
}
