/*
 * Treats dev and test builds as debug builds, and release builds as not debug.
 */
package app.core

val BuildType.isDebug get() = this == BuildType.DEV || this == BuildType.TEST
