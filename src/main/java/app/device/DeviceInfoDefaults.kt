package app.device

import app.common.DefaultValue

/**
 * The device's fallback values, as DeviceInfo gives them.
 */
object DeviceInfoDefaults {
    val carrier: String = DefaultValue.DEFAULT.value()
}
