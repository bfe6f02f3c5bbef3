package app.log2

/**
 * A keyed loader that goes back to its source whenever the given condition holds.
 */
interface PagedCacheLoader<T> {
    fun refreshWhen(condition: () -> Boolean): KeyedCacheLoader<T>
}
