package app.net.util

/**
 * Java callers use these statically, passing the receiver as the argument.
 */
object NullSafe {
    @JvmStatic
    fun Int?.orZero() = this ?: 0
    @JvmStatic
    fun Long?.orZero() = this ?: 0L
    @JvmStatic
    fun String?.orEmpty() = this ?: ""
}
