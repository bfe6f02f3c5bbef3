/*
 * Records call failures in per-call stat data that a.d finds from the Call, appending
 * "ExceptionClass:message" to its error message. handleQuicFailure also flags the request for a
 * QUIC retry before handling the stream allocation. If the client has a HeyCenter with an
 * HttpStatHelper, it then reports the QUIC error and ends QUIC tracking with false.
 */
package app.network.setup

import com.heytap.nearx.okhttp.extension.util.RequestExtFunc
import com.heytap.nearx.okhttp.extension.util.a
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import com.heytap.nearx.okhttp6.heyCenter
import com.heytap.nearx.tap.`by`
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

object NetworkErrorHandler {

    @JvmStatic
    fun handleQuicFailure(client: OkHttpClient, call: Call, request: Request, streamAllocation: `by`, e: Exception) {
        RequestExtFunc.setQuicRetryStatus(request)
        val attached = streamAllocation.h()
        attached?.a(e)
        streamAllocation.a(null)
        val stat = a.d(call)
        
        // Without stat data nothing is appended, and the HttpStatHelper calls are skipped as well.
        if (stat != null) {
            stat.httpStat.getErrorMessage().append(e.javaClass.getName()).append(":").append(e.message)
            val heyCenter = client.heyCenter
            if (heyCenter != null) {
                val component = heyCenter.getComponent(HttpStatHelper::class.java)
                if (component != null) {
                    component.handleQuicMessage(stat, e)
                    component.callQuicEnd(stat, false)
                }
            }
        }
    }

    @JvmStatic
    fun recordCallError(client: OkHttpClient, call: Call, e: Exception) {
        val stat = a.d(call)
        if (stat != null) {
            stat.httpStat.getErrorMessage().append(e.javaClass.getName()).append(":").append(e.message)
        }
    }
}
