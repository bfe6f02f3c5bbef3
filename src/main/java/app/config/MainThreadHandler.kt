/*
 * Handler bound to the main looper that runs any Runnable carried in a message's obj, logging
 * exceptions it throws so they do not escape; other objects are ignored.
 */
package app.config

import android.os.Handler
import android.os.Looper
import android.os.Message

internal class MainThreadHandler constructor() : Handler(Looper.getMainLooper()) {

    override fun handleMessage(msg: Message) {
        if (msg == null) {
            return
        }
        val obj: Any? = msg.obj
        if (obj is Runnable) {
            try {
                obj.run()
            } catch (t: Exception) {
                Logger.error(throwable = t)
            }
        }
    }
}
