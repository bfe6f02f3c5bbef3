/*
 * Holds optional query arguments; every field defaults to false or null.
 */
package app.query

class QueryParams(val distinct: Boolean = false, val columns: Array<String>? = null, val selection: String? = null, val selectionArgs: Array<String>? = null, val groupBy: String? = null, val having: String? = null, val orderBy: String? = null, val limit: String? = null) {

}
