/* Stand-in for the maker's network framework (outside code, not served): a QUIC connection. */
package com.heytap.nearx.tap

interface QuicConnection : okhttp3.Connection {
    fun rtt(): Long
}
