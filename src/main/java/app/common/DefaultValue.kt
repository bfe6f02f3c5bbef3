package app.common

/**
 * The value a device reports when it knows no carrier or network name.
 */
enum class DefaultValue(private val text: String) {
    DEFAULT("unknown");

    fun value(): String = text
}
