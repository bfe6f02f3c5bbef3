/*
 * Describes the active network as its type name, plus the subtype after a slash when there is one.
 * It returns NONE when there is no context, no active network or no connection.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.logenv.LogEnvironment;

/**
 * The kind of network the device is on now.
 */
public class NetworkQualityUtils {
    public static String getCurrentNetLevel() {
        Context context = LogEnvironment.getContext();
        NetworkInfo info = context == null ? null
                : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // For example, a mobile network with subtype LTE gives MOBILE/LTE, and Wi-Fi with an empty
        // subtype gives just WIFI.
        return info.getTypeName() + (TextUtils.isEmpty(info.getSubtypeName()) ? "" : "/" + info.getSubtypeName());
    }
}
