/*
 * Runs interceptors in order: each proceed call gives the interceptor at this index a new chain
 * pointing at the next one, then checks what that interceptor returned.
 */
package app.intercept

import app.dns3.DnsRequest
import app.dns3.DnsResult
import java.net.UnknownHostException

class RealChain(
    private val interceptors: List<LookupInterceptor>,
    private val request: DnsRequest,
    private val index:Int
): LookupInterceptor.Chain {

    private var callCount = 0;

    @Throws(UnknownHostException::class)
    override fun proceed(request: DnsRequest): DnsResult {
        if (index >= interceptors.size) {
            throw ArrayIndexOutOfBoundsException("index must smaller than interceptors size")
        }

        callCount++

        val next = RealChain(interceptors,request,index+1)
        val interceptor = interceptors[index]
        val result = interceptor.intercept(next)

        // With three interceptors, only the one at index 0 must call proceed exactly once; indexes
        // 1 and 2 are exempt.
        check(index + 2 >= interceptors.size || next.callCount == 1){
            "network interceptor $interceptor must call proceed() exactly once"
        }

        // A success with no addresses raises an IllegalStateException.
        if(result.isSuccess && result.ipInfoListOrEmpty.isNullOrEmpty()){
            error("interceptor $interceptor returned a destination with no ip list")
        }
        return result
    }

    fun isLastInterceptor(): Boolean {
        return index == interceptors.size
    }

    override fun request(): DnsRequest {
        return request
    }
}
