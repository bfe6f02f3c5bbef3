/*
 * Reads the user agent from the UserAgentProvider registered on a center, giving null when either
 * is missing; setDefaultUserAgent registers a provider returning a fixed string.
 */
package app.callback

import com.heytap.nearx.taphttp.core.HeyCenter

fun getUserAgent(center: HeyCenter?): String? {
    return center?.getComponent(UserAgentProvider::class.java)?.getUserAgent()
}

fun HeyCenter.setDefaultUserAgent(userAgent: String) {
    regComponent(UserAgentProvider::class.java, object : UserAgentProvider {
        override fun getUserAgent(): String {
            return userAgent
        }
    })
}
