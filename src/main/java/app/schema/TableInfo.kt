/*
 * Mutable holder for a table's version, its name and its index annotations.
 */
package app.schema

import com.heytap.baselib.database.annotation.Index

class TableInfo {

    var version = 0

    var name: String? = null

    var indexes: Array<Index> = arrayOf()

}
