/*
 * Mutable holder for one column's version, name, type, nullability and default.
 */
package app.schema

class ColumnInfo {

    var version = 1

    var name: String? = null

    var type: Class<*>? = null

    var nullable = false

    var defaultValue: String? = null
}
