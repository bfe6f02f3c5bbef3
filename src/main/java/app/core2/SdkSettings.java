/*
 * Holds a single mutable static flag, enabled, which starts false.
 */
package app.core2;

public class SdkSettings {
    public SdkSettings() {
    }

    public static boolean enabled;
}
