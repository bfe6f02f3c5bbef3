/*
 * Mutable IP retry count; RequestAttachInfo.copyFrom copies its retryTime.
 */
package app.dns3

class IpRetryCounter(var retryTime: Int)
