/* Stand-in for the maker's network statistics (outside code, not served): a retried phase's times. */
package com.heytap.nearx.taphttp.statitics.bean

class ExtraTime {
    var dns = 0L
    var connect = 0L
    var tls = 0L

    fun reset() {
        dns = 0L
        connect = 0L
        tls = 0L
    }

    override fun toString() = "dns=$dns,connect=$connect,tls=$tls"
}
