/*
 * Runs runnables on the main thread by sending each as the message object to the shared handler.
 */
package app.config

import android.os.Message

internal object MainExecutor {
    @JvmField
    val handler: MainThreadHandler = MainThreadHandler()
    fun post(runnable: Runnable) {
        val msg: Message = handler.obtainMessage(0, runnable)
        msg.sendToTarget()
    }


}
