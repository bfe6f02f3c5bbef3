/*
 * Groups connect, read and write timeout values, each defaulting to zero.
 */
package app.dns2

data class DnsTimeConfig @JvmOverloads constructor(
    @JvmField val connectTimeout: Long = 0,
    @JvmField val readTimeout: Long = 0,
    @JvmField val writeTimeout: Long = 0,
)
