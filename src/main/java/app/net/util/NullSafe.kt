package app.net.util

/**
 * Java and Kotlin callers alike pass the value as the argument.
 */
object NullSafe {
    @JvmStatic
    fun orZero(value: Int?) = value ?: 0
    @JvmStatic
    fun orZero(value: Long?) = value ?: 0L
    @JvmStatic
    fun orEmpty(value: String?) = value ?: ""
}
