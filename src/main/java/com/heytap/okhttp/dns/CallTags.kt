/*
 * Exposes an OkHttp call's request tags as a component lookup.
 */
package com.heytap.okhttp.dns

import app.callback.ComponentLookup
import okhttp3.Call

class CallTags(private val call: Call): ComponentLookup {
    override fun <T> getComponent(type: Class<out T?>): T? {
        // The unchecked cast feeds OkHttp's typed tag lookup, which gives null when no tag of that
        // type is attached.
        return call.request().tag(type as Class<out T>)
    }
}
