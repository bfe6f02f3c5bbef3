/*
 * Wraps a fixed okhttp3 Dns and returns the same instance on every call.
 */
package com.heytap.okhttp.dns

import okhttp3.Dns

/**
 * Holds the DNS the local lookup goes to.
 */
class DnsHolder(private val dns: Dns) {
    fun dns(): Dns = dns
}
