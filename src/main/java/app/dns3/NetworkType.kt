/*
 * Network kinds, each carrying a fixed integer type code from 0 to 3.
 */
package app.dns3

enum class NetworkType(val type: Int) {
    DEFAULT(0),
    WIFI(1),
    CELLULAR(2),
    SUB_WIFI(3),
}
