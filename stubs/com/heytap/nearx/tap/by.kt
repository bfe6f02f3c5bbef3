/* Stand-in for the maker's network framework (outside code, not served): a call's stream
 * allocation, as far as the retry and error handling touch it. */
package com.heytap.nearx.tap

class `by`(@JvmField var a: okhttp3.Connection? = null) {
    /** The connection in use, told of the error that ends its stream. */
    class Attached(val connection: okhttp3.Connection) {
        var error: Exception? = null

        fun a(e: Exception) {
            error = e
        }
    }

    fun h(): Attached? = a?.let { Attached(it) }

    /** Sets the connection in use. */
    fun a(connection: okhttp3.Connection?) {
        a = connection
    }

    /** Clears the exchange: the connection is let go. */
    fun e() {
        a = null
    }
}
