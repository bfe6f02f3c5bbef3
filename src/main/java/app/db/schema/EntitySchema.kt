package app.db.schema

import app.db.processor.DbEntityProcessor
import app.db2.SqlBuilder
import app.schema.ColumnInfo
import app.schema.TableInfo
import com.heytap.baselib.database.annotation.DbField

/**
 * The schema read from the entity classes: @DbEntity gives the table, @DbField the columns.
 */
class EntitySchema : DbSchemaProvider {
    private val tables = LinkedHashMap<Class<*>, TableInfo>()
    private val columns = HashMap<Class<*>, Map<String, ColumnInfo>>()

    override fun registerEntities(dbEntityClasses: Array<Class<*>>) {
        for (clazz in dbEntityClasses) {
            val table = DbEntityProcessor().readEntityInfo(clazz) ?: continue
            tables[clazz] = table
            columns[clazz] = clazz.declaredFields.mapNotNull { field ->
                field.getAnnotation(DbField::class.java)?.let { column ->
                    field.name to ColumnInfo().apply {
                        name = column.name.ifEmpty { field.name }
                        type = field.type
                        nullable = column.nullable
                        version = column.addedVersion
                    }
                }
            }.toMap(LinkedHashMap())
        }
    }

    override fun getCreateStatements(): Array<String>? =
        tables.mapNotNull { (clazz, table) -> SqlBuilder.createTableSql(table.name, columns[clazz]) }.toTypedArray()

    override fun getIndexStatements(): Array<String>? =
        tables.values.flatMap { table ->
            table.indexes.mapNotNull { SqlBuilder.createIndexSql(it.name, table.name.orEmpty(), it.value.toList()) }
        }.toTypedArray()

    /** Tables added after the old version are created; columns added to older tables are added. */
    override fun getUpgradeStatements(oldVersion: Int): Array<String>? =
        tables.flatMap { (clazz, table) ->
            if (table.version > oldVersion) {
                listOfNotNull(SqlBuilder.createTableSql(table.name, columns[clazz]))
            } else {
                columns[clazz].orEmpty().values.filter { it.version > oldVersion }
                    .mapNotNull { SqlBuilder.addColumnSql(table.name.orEmpty(), it) }
            }
        }.toTypedArray()

    override fun getTableName(clazz: Class<*>): String? = tables[clazz]?.name

    override fun getColumnMap(clazz: Class<*>): Map<String, ColumnInfo>? = columns[clazz]
}
