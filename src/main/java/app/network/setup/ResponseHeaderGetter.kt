/*
 * Adapts a Response into the (String) -> String? header lookup that Transformer.transform takes as
 * headerGet.
 */
package app.network.setup

import okhttp3.Request
import okhttp3.Response
import com.heytap.okhttp.dns.s

class ResponseHeaderGetter(val response: Response, val stat: s, val request: Request) : (String) -> String? {
    override fun invoke(headerName: String): String? {
        return response.header(headerName)
    }
}
