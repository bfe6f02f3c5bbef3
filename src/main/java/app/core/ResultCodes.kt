/*
 * Groups fixed string codes, which Java callers reach through static getters.
 */
package app.core

class ResultCodes {
    companion object {
        @JvmStatic
        val hostNotInWhiteListCode = "CODE_HOST_NOT_IN_WHITE_LIST"
        @JvmStatic
        val forceLocalCode = "CODE_FORCE_LOCAL"
        @JvmStatic
        val domainUnitSet = "DOMAIN_UNIT_SET"
    }
}
