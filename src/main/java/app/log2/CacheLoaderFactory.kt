/*
 * Declares factories that build keyed, flow and paged loaders from a list-producing query, plus a
 * backing store; the companion returns implementations obtained from DeviceResource, optionally
 * bound to a caller-supplied executor.
 */
package app.log2

import java.util.concurrent.ExecutorService

interface CacheLoaderFactory<T> {
    fun createKeyedLoader(query: () -> List<T>): KeyedCacheLoader<T>
    fun createFlowLoader(query: () -> List<T>): CacheValue<T>
    fun createPagedLoader(query: () -> List<T>): PagedCacheLoader<T>
    fun createCore(): CacheStore<T>

    companion object {
        fun <T> create(): CacheLoaderFactory<T> {
            // uses the default executor of DeviceResource
            return DeviceResource.getInstance()
        }

        fun <T> create(executor: ExecutorService): CacheLoaderFactory<T> {
            return DeviceResource.create(executor)
        }
    }
}
