/*
 * Sends errors to the ErrorCallback registered on a center, doing nothing when the center or
 * callback is absent, and registers that callback.
 */
package app.callback

import com.heytap.nearx.taphttp.core.HeyCenter

fun reportError(center: HeyCenter?, msg: String, throwable: Throwable) {
    center?.getComponent(ErrorCallback::class.java)?.onError(msg, throwable)
}

fun HeyCenter.setUnexpectedCallback(callback: ErrorCallback) {
    regComponent(ErrorCallback::class.java, callback)
}
