/*
 * Declares a contract that takes entity classes and returns create, index and version-based
 * upgrade statement arrays, plus each class's table name and column map.
 */
package app.db.schema

import app.schema.ColumnInfo

interface DbSchemaProvider {

  fun registerEntities(dbEntityClasses: Array<Class<*>>)

  fun getCreateStatements(): Array<String>?

  fun getIndexStatements(): Array<String>?

  fun getUpgradeStatements(oldVersion: Int): Array<String>?

  fun getTableName(clazz: Class<*>): String?

  fun getColumnMap(clazz: Class<*>): Map<String, ColumnInfo>?
}
