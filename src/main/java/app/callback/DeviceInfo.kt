/*
 * Supplies device and app identity strings: version, model, package name and channel.
 */
package app.callback

public interface DeviceInfo {
    public fun getVersion(): String

    public fun getModel(): String

    public fun getPackageName(): String

    public fun getChannel(): String
}
