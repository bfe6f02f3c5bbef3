/*
 * Reads and writes flags and numbers in one private SharedPreferences file. Writes go through
 * apply, so they reach disk in the background while a read straight after already sees the new
 * value.
 */
package app.ad.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
    private static final String PREFS = "ht_adsdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean isPrivacyAgreed(Context context) {
        // Defaults to false, so AdCore.canShowAds stays false until KEY_PRIVACY is stored as true.
        return prefs(context).getBoolean("KEY_PRIVACY", false);
    }

    public static boolean isUnzipped(Context context) {
        return prefs(context).getBoolean("KEY_UNZIP_DATA", false);
    }
}
