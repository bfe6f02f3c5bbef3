/*
 * Receives an error message together with the throwable behind it.
 */
package app.callback

/**
 * 异常处理的接口抽象
 */
interface ErrorCallback {
    fun onError(msg: String, throwable: Throwable)
}
