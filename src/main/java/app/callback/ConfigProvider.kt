/*
 * Supplies name, app id, region, an optional version and an enabled flag, and accepts a user-info
 * supplier.
 */
package app.callback

public interface ConfigProvider {

    public fun getName(): String

    public fun getAppId(): String

    public fun getRegion(): String

    public fun getVersion(): String?

    public fun isEnabled(): Boolean

    public fun setProvider(userInfoProvider: () -> String)
}
