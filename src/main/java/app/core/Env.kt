package app.core

import java.util.Locale

/**
 * The HTTP-DNS environment: the build type and the region whose servers answer.
 */
class Env @JvmOverloads constructor(
    val buildType: BuildType = BuildType.RELEASE,
    val region: String = "",
    val appId: String = ""
) {
    val isDebug: Boolean get() = buildType.isDebug

    val regionUpper: String = region.uppercase(Locale.getDefault())

    /** HTTP-DNS serves a known region only. */
    fun isEnabled(): Boolean = region.isNotEmpty()

    /** Release builds go to the last (default) host, debug builds to the env's own host. */
    fun isLastHostEnabled(): Boolean = !isDebug
}
