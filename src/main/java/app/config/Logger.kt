/*
 * Wraps Android Log behind one shared switch: every method returns without logging until enabled
 * is set true, and tag defaults to TAG.
 */
package app.config

import android.util.Log

object Logger {
	const val TAG = "TLog"

	var enabled = false

	fun debug(tag: String = TAG, msg: String) {
		if (!enabled) return
		Log.d(tag, msg)
	}

	fun info(tag: String = TAG, msg: String) {
		if (!enabled) return
		Log.i(tag, msg)
	}

	fun error(tag: String = TAG, msg: String = "", throwable: Throwable) {
		if (!enabled) return
		Log.e(tag, msg, throwable)
	}

	fun warn(tag: String = TAG, msg: String = "", t: Throwable) {
		if (!enabled) return
		Log.w(tag, msg, t)
	}
}
