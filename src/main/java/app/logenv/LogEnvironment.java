package app.logenv;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

/**
 * What the log file needs to know of the app: its context, its id and its process.
 */
public class LogEnvironment {
    public static String appId = "";
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static String getProcessName(Context context) {
        if (TextUtils.isEmpty(ProcessInfoCache.processName)) {
            ProcessInfoCache.processName = Application.getProcessName();
        }
        return ProcessInfoCache.processName;
    }
}
