/*
 * Registers itself with DnsListeners and, whenever a host's IP list is reported, evicts that
 * host's pooled connections from the client through evictByHost.
 */
package app.network.setup

import app.callback.ListCallback
import okhttp3.OkHttpClient
import com.heytap.nearx.okhttp6.evictByHost
import dns.callback.DnsListeners

class DnsCombineLogic(val client: OkHttpClient) : ListCallback {
    /**
     * Because registration runs in init, each instance gets callbacks from construction on.
     */
    init {
        DnsListeners.addListener(this)
    }

    override fun onNamedList(host: String, ips: List<String>) {
        this.client.connectionPool.evictByHost(host)
    }

    override fun onList(hosts: List<String>) {
        for (host in hosts) {
            this.client.connectionPool.evictByHost(host)
        }
    }
}
