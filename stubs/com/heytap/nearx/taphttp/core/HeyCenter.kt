/* Stand-in for the maker's network framework core (outside code, not served). It does the real
 * work over OkHttp: the client's DNS runs the registered lookup interceptors through the project's
 * RealChain, ending in its DnsInterceptor over the local DNS; requests get the headers of the
 * registered handlers; response headers go to the registered interceptors. */
package com.heytap.nearx.taphttp.core

import android.content.Context
import app.callback.HeaderProvider
import app.callback.Transformer
import app.dns.DnsIndex
import app.dns3.DnsRequest
import app.intercept.DnsInterceptor
import app.intercept.Interceptor2
import app.intercept.RealChain
import app.log2.Logger
import app.network.setup.ResponseHeaderGetter
import com.heytap.okhttp.dns.DnsHolder
import com.heytap.okhttp.dns.HostIpLookup
import com.heytap.okhttp.dns.s
import okhttp3.Dns
import okhttp3.OkHttpClient
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class HeyCenter(val context: Context, val logger: Logger) {
    private val components = ConcurrentHashMap<Class<*>, Any>()
    private val lookupInterceptors = CopyOnWriteArrayList<Interceptor2>()
    private val headerHandlers = CopyOnWriteArrayList<HeaderProvider>()
    private val responseInterceptors = CopyOnWriteArrayList<Transformer>()

    fun <T : Any> regComponent(type: Class<T>, component: T) {
        components[type] = component
    }

    fun <T> getComponent(type: Class<T>): T? = type.cast(components[type])

    fun addLookupInterceptors(interceptor: Interceptor2) {
        lookupInterceptors += interceptor
    }

    fun addRequestHeaderHandle(handler: HeaderProvider) {
        headerHandlers += handler
    }

    fun addResponseHeaderInterceptors(interceptor: Transformer) {
        responseInterceptors += interceptor
    }

    /** The addresses of a host, as the lookup chain gives them. */
    @Throws(UnknownHostException::class)
    fun lookup(host: String): List<InetAddress> {
        val chain = lookupInterceptors + DnsInterceptor(HostIpLookup(DnsHolder(Dns.SYSTEM), host), logger)
        val request = DnsRequest(dnsIndex = DnsIndex(host))
        val addresses = RealChain(chain, request, 0).proceed(request).ipInfoListOrEmpty
            .flatMap { it.inetAddressList ?: listOfNotNull(it.inetAddress) }
        if (addresses.isEmpty()) throw UnknownHostException(host)
        return addresses
    }

    /** The app's client: the lookup chain as its DNS, the header handlers and interceptors around each call. */
    fun newClient(builder: OkHttpClient.Builder): OkHttpClient = builder
        .dns(object : Dns {
            override fun lookup(hostname: String): List<InetAddress> = this@HeyCenter.lookup(hostname)
        })
        .addInterceptor { chain ->
            val request = chain.request()
            val withHeaders = request.newBuilder()
            for (handler in headerHandlers) {
                handler.loadHeaders(request.url.host).forEach { (name, value) -> withHeaders.header(name, value) }
            }
            chain.proceed(withHeaders.build())
        }
        .addNetworkInterceptor { chain ->
            val response = chain.proceed(chain.request())
            val headers = ResponseHeaderGetter(response, s(), chain.request())
            for (interceptor in responseInterceptors) {
                interceptor.transform(chain.request().url.host, headers)
            }
            response
        }
        .build()
}
