/*
 * Forwards a context and key to Utils.rL and returns the result cast to String.
 */
package app.util;

import android.content.Context;

import com.netease.nis.sdkwrapper.Utils;

public class ConfigLoader {
    public ConfigLoader() {
    }
    
    public static String loadConfig(Context context, String key) {
        return (String) Utils.rL(new Object[]{null, context, key, 134, 1606976968606L});
    }
}
