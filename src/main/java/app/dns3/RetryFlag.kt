/*
 * Mutable boolean retry mark, false by default; copyFrom does not copy it.
 */
package app.dns3

class RetryFlag(var flag: Boolean = false)
