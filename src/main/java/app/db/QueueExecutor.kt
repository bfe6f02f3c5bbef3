package app.db

/**
 * Work run on the database's own queue, one piece after another.
 */
fun interface QueueExecutor {
    fun execute(db: DbOperations)
}
