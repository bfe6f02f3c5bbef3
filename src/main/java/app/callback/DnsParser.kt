/*
 * Parses a URL into a UrlInfo or null, and tests whether a host is an IP address.
 */
package app.callback

import app.dns3.UrlInfo

/**
 * 解析Dns的接口回调
 */
public interface DnsParser {
    public fun parse(url: String): UrlInfo?
    public fun verifyAsIpAddress(host: String): Boolean
}
