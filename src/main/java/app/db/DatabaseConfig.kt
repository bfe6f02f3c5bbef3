/*
 * Holds a database's name, schema version, table classes and mainIOCheck flag.
 */
package app.db

class DatabaseConfig @JvmOverloads constructor(
    val dbName: String,
    val dbVersion: Int,
    val dbTableClasses: Array<Class<*>>,
    val mainIOCheck: Boolean = false
)
