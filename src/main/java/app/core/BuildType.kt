/*
 * Lists the three build variants: release, test and dev.
 */
package app.core

enum class BuildType {
    RELEASE,
    TEST,
    DEV
}
