package app.dns3

/**
 * Where an address came from: the device's own DNS or an HTTP-DNS service.
 */
enum class DnsType(val value: Int) {
    TYPE_LOCAL(1),
    TYPE_HTTP(2),
    TYPE_HTTP_ALLNET(3);

    companion object {
        @JvmStatic
        fun resolve(value: Int): DnsType = values().firstOrNull { it.value == value } ?: TYPE_LOCAL
    }
}
