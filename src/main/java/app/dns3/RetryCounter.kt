/*
 * Mutable DNS retry count, copied by value in RequestAttachInfo.copyFrom.
 */
package app.dns3

class RetryCounter(var retryTime: Int)
