/*
 * Reads version data from the installed platform app's manifest meta-data and builds URL-encoded
 * version strings and URL version checks from it. resolvePackageName finds and caches which
 * platform package is installed, choosing candidates by region, and every meta-data reader goes
 * through it. Each reader returns -1 when the package, the meta-data or the key is missing, or
 * when the value is not an Integer.
 */
package app.version;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.region.RegionConfig;

/**
 * 版本工具类
 */
public class VersionUtil {
    private static final String TAG = "VersionUtil";
    /**
     * The middle segment comes from getVendorSegment and is computed once, when the class loads.
     */
    public static String defaultPackage = "com." + getVendorSegment() + ".instant.platform";
    public static String defaultTvPackage = "com." + getVendorSegment() + ".instant.platform.tv";

    /**
     * Cache for resolvePackageName; volatile so a name written by one thread is seen by others.
     * Empty means no package has been found yet.
     */
    public static volatile String packageName;

    /**
     * Any lookup failure, including a package that is not installed, is logged and reported as
     * false.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        boolean ret = false;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            ret = applicationInfo != null;
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return ret;
    }

    /**
     * 获取平台版本
     */
    public static int getPlatformVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = -1;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(resolvePackageName(context), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                // metaData is null when the app declares none; the exception this causes is caught
                // below, so that case also returns -1.
                Object version = applicationInfo.metaData.get("platformVersion");
                if (version != null && version instanceof Integer) {
                    versionCode = (int) version;
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return versionCode;
    }

    /**
     * 获取biz_version
     */
    public static int getBizVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = -1;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(resolvePackageName(context), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                Object version = applicationInfo.metaData.get("biz_version");
                if (version != null && version instanceof Integer) {
                    versionCode = (int) version;
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return versionCode;
    }

    /** 获取api_level */
    public static int getApiLevel(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = -1;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(resolvePackageName(context), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                Object version = applicationInfo.metaData.get("api_level");
                if (version != null && version instanceof Integer) {
                    versionCode = (int) version;
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return versionCode;
    }

    /**
     * 获取api_level的前四位
     */
    public static int getApiLevelPrefix(Context context) {
        PackageManager pm = context.getPackageManager();
        int prefix = -1;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(resolvePackageName(context), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                Object version = applicationInfo.metaData.get("api_level");
                if (version != null && version instanceof Integer) {
                    // Takes the first four characters of api_level, so 10230001 gives 1023. A
                    // value shorter than four characters throws inside the try and falls back to
                    // -1.
                    prefix = Integer.parseInt(String.valueOf(version).substring(0, 4));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prefix;
    }

    /** 拼接api_level、api_level前四位和biz_version */
    public static String buildVersionParam(Context context) {
        // Despite the variable names, the string is the full api_level, then its four-digit
        // prefix, then biz_version. For example, api_level 10230001 and biz_version 5 give
        // "10230001/1023/5", encoded as "10230001%2F1023%2F5". If any part is -1 the result is
        // "-1".
        int apiLevel = getApiLevelPrefix(context);
        int platformVersion = getApiLevel(context);
        int bizVersion = getBizVersion(context);
        if (-1 == apiLevel
                || -1 == platformVersion
                || -1 == bizVersion) {
            return "-1";
        }
        StringBuilder result = new StringBuilder();
        result.append(platformVersion).append("/");
        result.append(apiLevel).append("/").append(bizVersion);
        try {
            return URLEncoder.encode(result.toString(), "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            return result.toString();
        }
    }

    /**
     * 拼接api_level、platformVersion和biz_version
     */
    public static String getVersionParam(Context context) {
        // Returns "-1" when no platform package is found or any value is missing. Otherwise it
        // returns api_level/platformVersion/biz_version URL-encoded, so 10230001, 1050 and 5 give
        // "10230001%2F1050%2F5".
        String result = "-1";
        if (isPlatformInstalled(context)) {
            int platformVersion = getPlatformVersion(context);
            int apiLevel = getApiLevel(context);
            int bizVersion = getBizVersion(context);
            if (-1 == platformVersion
                    || -1 == apiLevel
                    || -1 == bizVersion) {
                return result;
            }
            StringBuilder temp = new StringBuilder();
            temp.append(apiLevel).append("/");
            temp.append(platformVersion).append("/").append(bizVersion);
            try {
                result = URLEncoder.encode(temp.toString(), "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
                result = temp.toString();
            }
        }
        return result;
    }

    /**
     * support min Platform version
     */
    public static boolean isPlatformAtLeast(Context context, int version) {
        // A missing platform version reads as -1, so any required version of 0 or more fails when
        // the platform is absent.
        return getPlatformVersion(context) >= version;
    }

    /**
     * Url的min参数是否被平台版本支持
     */
    public static boolean isUrlVersionSupported(Context context, String url) {
        // True only when the URL has an integer min query parameter of at least 100 that the
        // platform version meets. For example, min=105 passes with platform 106 and fails with
        // 104, and min=99 always fails. A missing or non-numeric min returns false.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (null != uri) {
                String min = uri.getQueryParameter("min");
                if (!TextUtils.isEmpty(min)) {
                    try {
                        int minVersion = Integer.parseInt(min);
                        return minVersion >= 100 && isPlatformAtLeast(context, minVersion);
                    } catch (NumberFormatException e) {
                        Logger.logException(TAG, e);
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断Url是否不包含min字段，或min字段满足平台版本要求
     */
    public static boolean isUrlVersionValid(Context context, String url) {
        // An empty URL, or one that contains the text "min" nowhere, passes at once. Because this
        // is a plain substring test, any occurrence of "min" leads to parsing, and then an absent
        // or empty min parameter still passes.
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("min")) {
                return true;
            }
            Uri uri = Uri.parse(url);
            if (null != uri) {
                String min = uri.getQueryParameter("min");
                if (!TextUtils.isEmpty(min)) {
                    return isUrlVersionSupported(context, url);
                }
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * True once a platform package name has been resolved.
     */
    public static boolean isPlatformInstalled(Context context) {
        return !TextUtils.isEmpty(resolvePackageName(context));
    }

    /**
     * Returns the installed platform package's versionCode, or -1 when the package cannot be
     * found.
     */
    public static int getPlatformVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo =
                    pm.getPackageInfo(resolvePackageName(context), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(TAG, e);
        }
        return -1;
    }

    /**
     * A non-empty cached name is reused. An empty result is stored too, but it does not stop the
     * next call from searching again, so absence is rechecked on every call.
     */
    public static String resolvePackageName(Context context) {
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        packageName = findPlatformPackage(context);
        return packageName;
    }

    public static String getVendorSegment() {
        return StringDecoder.decode("bmVhcm1l");
    }

    /**
     * 查找平台应用包名
     */
    public static String findPlatformPackage(Context context) {
        // Only the mobile and TV regions are checked. In each, the fixed package name wins over
        // the composed default, and any other region, or no installed match, returns the empty
        // string.
        if (RegionConfig.isMobileRegion()) {
            // 优先检测固定包名
            if (isPackageInstalled(context, "com.oplus.instant.platform")) {
                return "com.oplus.instant.platform";
            }
            // 再检测拼接的默认包名
            if (isPackageInstalled(context, defaultPackage)) {
                return defaultPackage;
            }
        } else if (RegionConfig.isTvRegion()) {
            // 优先检测固定包名
            if (isPackageInstalled(context, "com.oplus.instant.platform.tv")) {
                return "com.oplus.instant.platform.tv";
            }
            // 再检测拼接的默认包名
            if (isPackageInstalled(context, defaultTvPackage)) {
                return defaultTvPackage;
            }
        }
        return "";
    }

    /**
     * SDK版本
     */
    public static String getSdkVersion() {
        return "1.4.0_22030b1_230523";
    }
}
