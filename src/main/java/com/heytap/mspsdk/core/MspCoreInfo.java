/*
 * Takes a snapshot of the package name, version code and version name from the package manager. If
 * the package can't be found, it falls back to version 0 and an empty name. isHtmsPackage compares
 * the snapshot's package with HTMS_PACKAGE. isSupportedPlatform looks that package up through the
 * context SdkRuntime holds, so SdkRuntime.init must have run first.
 */
package com.heytap.mspsdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The calling app's package and version, and whether the service app is on the device.
 */
public class MspCoreInfo {
    public static final String HTMS_PACKAGE = "com.heytap.htms";
    private final String packageName;
    private final int versionCode;
    private final String versionName;

    private MspCoreInfo(String packageName, int versionCode, String versionName) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public static MspCoreInfo fromContext(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new MspCoreInfo(info.packageName, info.versionCode, info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The fallback still keeps the context's own package name, so only the version parts
            // are lost.
            return new MspCoreInfo(context.getPackageName(), 0, "");
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isHtmsPackage() {
        return HTMS_PACKAGE.equals(packageName);
    }

    /** The service app is installed. */
    public static boolean isSupportedPlatform() {
        try {
            // Only whether the lookup succeeds matters; the PackageInfo it returns is discarded.
            SdkRuntime.getInstance().getContext().getPackageManager().getPackageInfo(HTMS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
