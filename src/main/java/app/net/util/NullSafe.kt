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

fun orEmpty(value: String?): String = value ?: ""

fun Int?.unboxOrZero(): Int = this ?: 0

fun Int?.orZero(): Int = this ?: 0

fun Long?.orZero(): Long = this ?: 0L
