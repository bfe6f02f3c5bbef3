/*
 * Mutable retry count and status pair; RequestAttachInfo.copyFrom copies both fields.
 */
package app.dns3

class RetryState(var retryTime: Int, var retryStatus: Boolean = false)
