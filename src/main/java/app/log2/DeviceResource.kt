package app.log2

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The cache factory: its loaders share one in-memory store and run async loads on the executor.
 */
internal class DeviceResource<T>(private val executor: ExecutorService) : CacheLoaderFactory<T> {
    private val store = object : CacheStore<T> {
        private val entries = ConcurrentHashMap<String, List<T>>()

        override fun put(key: String, value: List<T>) {
            entries[key] = value
        }

        override fun contains(key: String): Boolean = entries.containsKey(key)

        override fun get(key: String): List<T> = entries[key] ?: emptyList()

        override fun remove(key: String) {
            entries.remove(key)
        }
    }

    override fun createKeyedLoader(query: () -> List<T>): KeyedCacheLoader<T> =
        DatabaseCacheLoader(store, query, executor)

    override fun createFlowLoader(query: () -> List<T>): CacheValue<T> = object : CacheValue<T> {
        override fun loadAsync() {
            executor.execute { load() }
        }

        override fun load(): List<T> = query()
    }

    override fun createPagedLoader(query: () -> List<T>): PagedCacheLoader<T> = object : PagedCacheLoader<T> {
        private val keyed = DatabaseCacheLoader(store, query, executor)
        private var condition: () -> Boolean = { false }
        private var key = ""

        override fun refreshWhen(condition: () -> Boolean): PagedCacheLoader<T> {
            this.condition = condition
            return this
        }

        override fun setKey(key: String): PagedCacheLoader<T> {
            this.key = key
            keyed.setKey(key)
            return this
        }

        // When the condition holds, the stored list is dropped and the source is asked again.
        override fun ensureLoaded(): List<T> {
            if (condition()) store.remove(key)
            return keyed.load()
        }

        override fun refresh() {
            executor.execute {
                store.remove(key)
                keyed.load()
            }
        }
    }

    override fun createCore(): CacheStore<T> = store

    companion object {
        private val shared by lazy { DeviceResource<Any?>(Executors.newCachedThreadPool()) }

        @Suppress("UNCHECKED_CAST")
        fun <T> getInstance(): CacheLoaderFactory<T> = shared as CacheLoaderFactory<T>

        fun <T> create(executor: ExecutorService): CacheLoaderFactory<T> = DeviceResource(executor)
    }
}
