package app.net.util

class FeatureFlags {
    interface FlagProvider {
        fun isEnabled(): Boolean
    }

    companion object FlagChecker {
        /**
         * Shared by every caller; replacing it changes all later checks.
         */
        var provider: FlagProvider? = null

        fun isEnabled(): Boolean {
            return provider?.isEnabled() ?: true // Enabled when no provider is set
        }
    }
}
