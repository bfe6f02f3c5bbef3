/*
 * Loader whose cache key is set fluently before loading.
 */
package app.log2

interface KeyedCacheLoader<T> : CacheLoader<T> {
    fun setKey(key: String): KeyedCacheLoader<T>
}
