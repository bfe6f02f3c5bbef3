package app.log2

/**
 * A keyed loader that goes back to its source whenever the given condition holds.
 */
interface PagedCacheLoader<T> {
    fun refreshWhen(condition: () -> Boolean): PagedCacheLoader<T>

    fun setKey(key: String): PagedCacheLoader<T>

    /** Loads on the calling thread: the stored list, or the source's when the condition holds. */
    fun ensureLoaded(): List<T>

    /** Asks the source again on the executor and stores its answer. */
    fun refresh()
}
