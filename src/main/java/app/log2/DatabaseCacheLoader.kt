/*
 * Serves a list from a CacheStore under a settable key, falling back to the query and caching only
 * non-empty results; an optional filter can reject and evict the stored entry.
 */
package app.log2

import java.util.concurrent.ExecutorService

internal class DatabaseCacheLoader<T> ( 
    private val cacheCore: CacheStore<T>,
    private val queryAction: () -> List<T>,
    private val executor: ExecutorService,
) : KeyedCacheLoader<T> {
    private var key: String = ""
    private val hasKey: Boolean
        get() = key.isNotEmpty()

    var onFiltered: (() -> Unit)? = null
    var filter: ((List<T>) -> Boolean)? = null

    override fun setKey(key: String): KeyedCacheLoader<T> {
        this.key = key
        return this
    }

    override fun loadAsync() {
        // Runs load on the executor only for its caching side effects; the returned list is not
        // handed back.
        executor.execute { load() }
    }

    override fun load(): List<T> {
        // The filter sees the stored value before anything else; when it returns true the caller
        // gets an empty list and the entry is dropped.
        if (filter?.invoke(cacheCore[key]) == true) {
            onFiltered?.invoke()
            if (hasKey) {
                cacheCore.remove(key)
            }
            return emptyList()
        }
        return if (hasKey && key in cacheCore) {
            cacheCore[key]
        } else {
            // With an empty key nothing is read or written, so every call reruns the query.
            queryAction().also { value ->
                if (hasKey && value.isNotEmpty()) cacheCore.put(key, value)
            }
        }
    }

    companion object {
        internal const val TAG = "DatabaseCacheLoaderImpl"
    }
}
