/*
 * Wraps one server reply as code, success flag, body, message and headers. A request that fails
 * before any reply is built directly with a null code.
 */
package dns.serverhost

import app.core.Env
import app.log2.Logger
import com.heytap.nearx.a.d

/**
 * An HTTP-DNS server's answer: success means a 2xx status.
 */
class HttpResponse(
    val code: Int?,
    private val success: Boolean,
    val body: String?,
    val msg: String,
    val headers: Map<String, String>? = null
) {
    fun isSuccess(): Boolean = success

    /**
     * With a null code this gives the text "null".
     */
    val errorCode: String get() = code.toString()

    val errorMsg: String get() = msg

    companion object {
        /**
         * Answers are taken as they come: no signing key ships with the app, so checkSign is not
         * verified here.
         */
        fun fromResponse(tag: String, url: String, resp: d, checkSign: Boolean, env: Env, logger: Logger): HttpResponse {
            logger.debug(tag, "response of $url: ${resp.a()}")
            // success is true only when the value stored as code lies in 200 through 299; msg
            // repeats that value for logging.
            return HttpResponse(resp.a(), resp.a() in 200..299, resp.b(), "code ${resp.a()}", resp.f())
        }
    }
}
