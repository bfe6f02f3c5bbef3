/*
 * Tags each lookup request with flags read from WhiteDnsManager before passing it down the chain.
 * A host forced to local DNS gets only the force-local flag, and the white-list check is skipped.
 * Any other host gets the white-list result stored on the request.
 */
package app.dns.whitelist

import app.core.ResultCodes
import app.dns3.DnsResult
import app.intercept.LookupInterceptor
import app.log2.Logger

internal class DomainWhiteInterceptor(
    private val whiteDnsLogic: WhiteDnsManager
    , private val logger: Logger?
) : LookupInterceptor {

    override fun intercept(chain: LookupInterceptor.Chain): DnsResult {
        val request = chain.request()
        val host = request.dnsIndex.host

        val forceLocal = whiteDnsLogic.isForceLocalDns(host)
        if (forceLocal) {
            request.putBoolean(ResultCodes.forceLocalCode, forceLocal)
            logger?.debug(TAG, "force local dns :" + host)
            return chain.proceed(request)
        }

        var inWhiteList = whiteDnsLogic.isHostInWhiteList(host)
        // This flag is written on every lookup that is not forced local, whichever way the check
        // comes out.
        request.putBoolean(ResultCodes.hostNotInWhiteListCode, inWhiteList)
        if (!inWhiteList) {
            logger?.debug(TAG, ":$host not in white list")
        }
        return chain.proceed(request)
    }

    companion object {
        private val TAG = "DomainWhiteInterceptor"
    }

}
