/* Stand-in for the maker's network statistics (outside code, not served): one call's figures. */
package com.heytap.nearx.taphttp.statitics.bean

class CallStat(val host: String, val path: String, val networkType: Int) {
    val httpStat = HttpStat()
    val commonStat = CommonStat()
    val quicStat = QuicStat()
    var bodyException = false
    var success: Boolean? = null
    var responseCode = 0

    class HttpStat {
        val dnsTimes = mutableListOf<Long>()
        val connectTimes = mutableListOf<Long>()
        val tlsTimes = mutableListOf<Long>()
        val requestTimes = mutableListOf<Long>()
        val responseHeaderTimes = mutableListOf<Long>()
        val extraTimes = mutableListOf<String>()
        var bodyTime = 0L
        private val errorMessage = StringBuilder()

        fun getErrorMessage(): StringBuilder = errorMessage
    }

    class CommonStat {
        var protocol = ""
        var targetIp = ""
        val protocols = mutableListOf<String>()
    }

    class QuicStat {
        var quicStartTime = 0L
        var quicDnsTime = 0L
        var quicConnectTime = 0L
        var quicHeaderTime = 0L
        var quicBodyTime = 0L
        var quicRtt = 0L
        var quicDomain = ""
        val quicErrorMessage = StringBuilder()
    }
}
