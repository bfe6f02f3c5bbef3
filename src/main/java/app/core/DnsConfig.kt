package app.core

import app.callback.ValueProvider
import java.util.Locale
import kotlin.math.abs

class DnsConfig @JvmOverloads constructor(
    val enableHttpDns: Boolean,
    val region: String = "",
    val appVersion: String = "",
    enableDnUnit: Boolean = true,
    val isSyncUpdateDnsList: Boolean = false
) {
    val enableUnit = enableDnUnit

    /**
     * Uppercased with the device's default locale, so the result can differ between locales.
     */
    val regionUpper = region.uppercase(Locale.getDefault())

    var source: ValueProvider? = null

    // Short numeric id derived from the source value's hash, or "" when there is no value.
    fun getSourceHash(): String {
        val sourceValue = source?.getValue()
        return if (sourceValue.isNullOrBlank()) "" else {
            (abs(sourceValue.hashCode()) % 100000).toString()
        }
    }

    var innerList = emptyList<String>()

    /** An extra partition key the server may split unit sets by; empty by default. */
    var aug: String = ""

    fun isNotDefault(): Boolean = aug.isNotEmpty()

    /**
     * Only four fields take part: isSyncUpdateDnsList, source and innerList are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is DnsConfig) {
            other.enableHttpDns == enableHttpDns && (other.region == region) && (other.appVersion == appVersion) &&
                    (other.enableUnit == enableUnit)
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int = listOf(enableHttpDns, region, appVersion, enableUnit).hashCode()

    override fun toString(): String {
        return "(enable=${enableHttpDns},region=${region},appVersion=${appVersion},enableUnit=$enableUnit,innerList=$innerList)"
    }
}
