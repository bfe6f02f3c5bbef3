/*
 * Unit of work run against DbOperations, returning a Boolean result.
 */
package app.db

interface DbTransaction {

    fun run(db: DbOperations): Boolean
}
