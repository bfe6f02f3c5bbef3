/*
 * String-keyed store of lists: put, membership test, lookup and removal.
 */
package app.log2

interface CacheStore<T> {
    fun put(key: String, value: List<T>)

    operator fun contains(key: String): Boolean

    operator fun get(key: String): List<T>

    /**
     * 清除指定的key的缓存
     */
    fun remove(key: String)
}
