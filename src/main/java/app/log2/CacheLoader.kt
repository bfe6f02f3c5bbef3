/*
 * Loaders returning a list now, or starting a background load.
 */
package app.log2

interface CacheLoader<T> {
    fun loadAsync()

    fun load(): List<T>
}
