/*
 * Holds the outcome of one DNS request: the request, an optional IP list, a status code, a message
 * and a payload, plus links to a DNS result and an IP result. Instances come only from the nested
 * Builder, whose three build methods differ only in whether the new result links to itself as its
 * DNS result, as its IP result, or neither. toBuilder copies every field back into a Builder, so a
 * result can be changed and rebuilt without touching the original.
 */
package app.dns3

import okhttp6.httpdns.IpInfo

/**
 * The flag parameter is not stored; it is read once in init and then dropped.
 */
class DnsResult private constructor(
    val domainUnit: DnsRequest, // must
    var dnsResult: DnsResult?, // =self,if flag=1
    var ipResult: DnsResult?, // =self if flag=3,
    val ipInfoList: List<IpInfo>?, // ip list
    val code: Int,
    val message: String,
    val payload: Any?,
    flag: Int = 0
) {

    /**
     * Flag 1 replaces any passed dnsResult with this instance, flag 3 replaces ipResult, and any
     * other flag keeps the passed values.
     */
    init {
        if (flag == 1) dnsResult = this
        else if (flag == 3) ipResult = this
    }

    /**
     * Requires both a code of 100 and a linked DNS result, so a buildPlain result with code 100
     * still fails unless it carries a dnsResult copied from an earlier result.
     */
    val isSuccess: Boolean
        get() = code == 100 && dnsResult != null

    val sourceResult: DnsResult?
        get() = dnsResult

    /**
     * Returns the ip list, or an empty list when none is set.
     */
    val ipInfoListOrEmpty: List<IpInfo>
        get() = ipInfoList ?: arrayListOf()

    /**
     * After toBuilder().buildPlain(), dnsResult still points at the old instance rather than the
     * new one.
     */
    fun toBuilder(): Builder {
        return Builder(this)
    }

    class Builder(
        private val domainUnit: DnsRequest
    ) {

        private var dnsResult: DnsResult? = null
        private var ipResult: DnsResult? = null
        private var ipInfoList: List<IpInfo>? = null

        /**
         * With the default of -1, a builder that never calls setCode cannot produce a successful
         * result.
         */
        private var code: Int = -1
        private var message = ""
        private var payload: Any? = null

        constructor(result: DnsResult) : this(
            domainUnit = result.domainUnit
        ) {
            dnsResult = result.dnsResult
            ipResult = result.ipResult
            ipInfoList = result.ipInfoList

            code = result.code
            message = result.message
            payload = result.payload
        }

        fun setCode(code: Int): Builder {
            this.code = code
            return this
        }

        fun setPayload(payload: Any): Builder {
            this.payload = payload
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setIpInfoList(inetAddressList: List<IpInfo>): Builder {
            this.ipInfoList = inetAddressList
            return this
        }

        fun buildSelfDns(): DnsResult {

            checkNotNull(domainUnit) { "domainUnit == null" }

            return DnsResult(
                domainUnit,
                dnsResult,
                ipResult,
                ipInfoList,
                code,
                message,
                payload,
                flag = 1
            )
        }

        fun buildPlain(): DnsResult {

            checkNotNull(domainUnit) { "domainUnit == null" }

            return DnsResult(
                domainUnit,
                dnsResult,
                ipResult,
                ipInfoList,
                code,
                message,
                payload
            )
        }

        fun buildSelfIp(): DnsResult {

            checkNotNull(domainUnit) { "domainUnit == null" }

            return DnsResult(
                domainUnit,
                dnsResult,
                ipResult,
                ipInfoList,
                code,
                message,
                payload,
                flag = 3
            )
        }
    }

    override fun toString(): String {
        // Prints "self" instead of recursing, because a self-linked dnsResult or ipResult would
        // otherwise make toString call itself forever.
        return ("{ code:" + code + ", message: " + message
                + ",  list: <" + ipInfoList + ">,"
                + "dnsResult: " + if ((dnsResult == this)) "self" else dnsResult
                ) + ", " + "ipResult: " + (if ((ipResult == this)) "self" else ipResult) + " }"
    }

    companion object

}
