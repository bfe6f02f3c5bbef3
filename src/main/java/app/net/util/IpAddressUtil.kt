/*
 * Recognises IPv4 and IPv6 address text with the patterns held in IpPatterns, and parses
 * dotted-decimal IPv4 into four bytes. The String extensions forward to the object, and
 * ipv6Address turns a literal into its bytes.
 */
package app.net.util

object IpAddressUtil {
    @JvmStatic
    fun isIpAddress(address: String?): Boolean {
        return isIpv6(address) || isIpv4(address)
    }

    @JvmStatic
    fun isIpv6(s: String?): Boolean {
        if (s == null) return false
        // Whitespace anywhere is removed before matching, so text that differs only by spaces
        // matches like its stripped form.
        return IpPatterns.ipv6Pattern.matcher(Regex("\\s").replace(s, "")).matches()
    }

    @JvmStatic
    fun isIpv4(s: String?): Boolean {
        // Unlike isIpv6, this check does not remove whitespace.
        return s != null && IpPatterns.ipv4Pattern.matcher(s).matches()
    }

    /**
     * Parses a numeric IPv4 address and returns the IPv4 address byte array,
     * returns null if the string is not a valid IPv4 address.
     */
    @JvmStatic
    internal fun parseIpv4(src: String): ByteArray? {
        val b = ByteArray(4)
        var octet = 0
        var value = 0L
        val n = src.length
        // Text longer than 15 characters is rejected before any digit is read.
        if (n != 0 && n <= 15) {     // "255.255.255.255".length
            for (i in 0 until n) {
                val c = src[i]
                if (c == '.') {
                    // A dot closes an octet, and a value over 255 or a fourth dot gives null.
                    if (value < 0 || value > 0xff || octet == 3) return null
                    b[octet++] = (value and 0xff).toByte()
                    value = 0
                } else {
                    val digit = Character.digit(c, 10)
                    if (digit < 0) return null
                    // Digits build up in a Long, and the 15-character cap keeps it from
                    // overflowing.
                    value = value * 10 + digit
                }
            }
            // The last part may fill all the remaining bytes: below 2^32 with no dot, below 2^24
            // after one dot, and so on. For example, "10.258" ends with octet 1 and value 258,
            // giving 10.0.1.2.
            if (value < 0 || value >= 1L shl (4 - octet) * 8) return null
            when (octet) {
                0 -> {
                    b[0] = (value shr 24 and 0xff).toByte()
                    b[1] = (value shr 16 and 0xff).toByte()
                    b[2] = (value shr 8 and 0xff).toByte()
                    b[3] = (value shr 0 and 0xff).toByte()
                }
                1 -> {
                    b[1] = (value shr 16 and 0xff).toByte()
                    b[2] = (value shr 8 and 0xff).toByte()
                    b[3] = (value shr 0 and 0xff).toByte()
                }
                2 -> {
                    b[2] = (value shr 8 and 0xff).toByte()
                    b[3] = (value shr 0 and 0xff).toByte()
                }
                3 -> b[3] = (value shr 0 and 0xff).toByte()
            }
            return b
        }
        return null
    }
}

fun String.isIpAddress(): Boolean = IpAddressUtil.isIpAddress(this)

fun String.isIpv4(): Boolean = IpAddressUtil.isIpv4(this)

fun String.isIpv6(): Boolean = IpAddressUtil.isIpv6(this)

/** The bytes of an IPv6 literal; a literal needs no name lookup. */
fun ipv6Address(ip: String): ByteArray = java.net.InetAddress.getByName(ip).address
