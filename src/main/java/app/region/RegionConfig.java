package app.region;

import android.content.pm.PackageManager;

import com.heytap.mspsdk.core.SdkRuntime;

/**
 * What kind of device the app runs on: a TV, or a phone or tablet.
 */
public class RegionConfig {
    public static boolean isTvRegion() {
        return SdkRuntime.getInstance().getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    public static boolean isMobileRegion() {
        return !isTvRegion();
    }
}
