package app.log2

/**
 * A value read fresh from its source on every load, and kept in the store for keyed readers.
 */
interface CacheValue<T> : CacheLoader<T>
