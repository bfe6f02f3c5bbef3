/*
 * Keeps crash listeners per process name and one stored crash record, and reports crashes in two
 * ways. notifyProcessCrash saves the reported counts and version through the shared executor, then
 * calls onProcessCrash on that process's listeners at once. The saved record stays until a later
 * addProcessCrashListener posts a version check. If the app's version code has risen above the
 * stored one, notifyCrash clears the record and calls onSubProcessCrash on every listener of every
 * process. registerCrashReceiver attaches the static receiver to the sub-process crash broadcast.
 */
package com.heytap.mspsdk.core.crash;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.heytap.mspsdk.core.MspCoreInfo;
import com.heytap.mspsdk.executor.ExecutorManager;
import com.heytap.mspsdk.log.MspLog;
import com.heytap.mspsdk.util.PreferenceStore;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 主进程crash管理对象
 */
public class AppCrashManager {
    private static final String TAG = "AppCrashManager";
    /**
     * Maps a process name to its listener list. It is null until the first addProcessCrashListener
     * or setListeners call, and it is shared by every instance because it is static.
     */
    public static Map<String, List<CrashListener>> listenersByProcess;
    public static CrashReceiver crashReceiver = new CrashReceiver();

    /**
     * The holder class is initialized only on the first getInstance call, so the singleton is
     * built then, and JVM class initialization builds it exactly once.
     */
    public static class InstanceHolder {
        public static final AppCrashManager INSTANCE = new AppCrashManager();

        public static AppCrashManager getInstance() {
            return AppCrashManager.InstanceHolder.INSTANCE;
        }
    }

    public static AppCrashManager getInstance() {
        return AppCrashManager.InstanceHolder.getInstance();
    }

    /**
     * Replaces every occurrence of the fixed htms package text in the process name with the app's
     * own package and leaves other names unchanged. For example, with package "a.b", that package
     * text plus ":remote" becomes "a.b:remote". processName must not be null.
     */
    public static String replaceHtmsPackage(Context context, String processName) {
        MspCoreInfo mspCoreInfo = MspCoreInfo.fromContext(context);
        String mainPackageName = mspCoreInfo.getPackageName();
        if (processName.contains("com.heytap.htms")) {
            processName = processName.replace("com.heytap.htms", mainPackageName);
        }
        return processName;
    }

    public static void setListeners(Map<String, List<CrashListener>> listeners) {
        AppCrashManager.listenersByProcess = listeners;
    }

    /**
     * Writes the five crash fields to the common preference file, and failures are logged rather
     * than thrown. A versionCode above 0 is what later marks the record as pending for
     * checkVersionUpgrade.
     */
    public static void saveCrashInfo(Context context, String processName, int lastCrashCount, int launchCount, int versionCode, String versionName) {
        try {
            PreferenceStore preferenceStore = new PreferenceStore(context, "sp_common_file", 0);
            preferenceStore.put("key_process_name", processName);
            preferenceStore.put("key_crash_count", lastCrashCount);
            preferenceStore.put("key_launch_count", launchCount);
            preferenceStore.put("key_version_code", versionCode);
            preferenceStore.put("key_version_name", versionName);
            preferenceStore.apply();
        } catch (Exception e) {
            MspLog.e(TAG, e);
        }
    }

    /**
     * Removes all five keys, so key_version_code reads back as the default 0 and
     * checkVersionUpgrade sees no pending record. Errors are only logged.
     */
    public static void clearCrashInfo(Context context) {
        try {
            new PreferenceStore(context, "sp_common_file", 0)
                    .remove("key_version_code")
                    .remove("key_version_name")
                    .remove("key_crash_count")
                    .remove("key_launch_count")
                    .remove("key_process_name")
                    .apply();
        } catch (Exception e) {
            MspLog.e(TAG, e);
        }
    }

    /**
     * A stored version code above 0 means a crash record is waiting. Listeners are told only when
     * the version code has risen since then, e.g. stored 105 and current 106. An equal or lower
     * code leaves the record in place. Checks run one at a time, so a record is told once.
     */
    private synchronized void checkVersionUpgrade(final Context context) {
        PreferenceStore preferenceStore = new PreferenceStore(context, "sp_common_file", 0);
        int lastVersionCode = preferenceStore.getInt("key_version_code", 0);
        if (lastVersionCode > 0) {
            MspCoreInfo mspCoreInfo = MspCoreInfo.fromContext(context);
            int currentVersionCode = mspCoreInfo.getVersionCode();
            String currentVersionName = mspCoreInfo.getVersionName();
            if (currentVersionCode > lastVersionCode) {
                notifyCrash(context, currentVersionCode, currentVersionName);
            }
        }
    }

    /**
     * Posting the check after registering means a record left from before an upgrade is reported
     * once a listener exists. The map is created on first use, and the same listener added twice
     * is kept twice.
     */
    public synchronized void addProcessCrashListener(Context context, String processName, CrashListener listener) {
        MspLog.d(TAG, "addMspProcessCrashListener:" + processName);
        List<CrashListener> listeners = null;
        if (listenersByProcess == null) {
            setListeners(new ConcurrentHashMap<>());
        }

        if (listenersByProcess.containsKey(processName)) {
            listeners = listenersByProcess.get(processName);
        }

        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }

        // The size check runs before adding, so a list can reach 11 entries. At size 10 the
        // listener is still added; at size 11 it is dropped without error and no version check is
        // posted.
        if (listeners.size() > 10) {
            return;
        }

        listeners.add(listener);
        listenersByProcess.put(processName, listeners);
        postVersionCheck(context);
    }

    /**
     * Registers on the application context rather than the caller's, so the registration is not
     * bound to an activity or service. API 33 and above use the overload that also takes a flags
     * argument.
     */
    public void registerCrashReceiver(Context context) {
        MspLog.d(TAG, "registerCrashReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.heytap.htms.sub_process_crash");
        int sdkVersion = Build.VERSION.SDK_INT;
        Context applicationContext = context.getApplicationContext();
        if (sdkVersion >= 33) {
            applicationContext.registerReceiver(crashReceiver, intentFilter, 4);
        } else {
            applicationContext.registerReceiver(crashReceiver, intentFilter);
        }
    }

    public synchronized void notifyCrash(Context context, int versionCode, String versionName) {
        // The record is cleared before any listener runs, so it is dropped even if a listener
        // throws and a check waiting behind this one finds nothing. Every registered process gets
        // the current version.
        clearCrashInfo(context);
        Set<String> set = listenersByProcess.keySet();
        for (String processName : set) {
            List<CrashListener> listeners = listenersByProcess.get(processName);
            if (null != listeners && listeners.size() > 0) {
                for (CrashListener listener : listeners) {
                    listener.onSubProcessCrash(processName, versionCode, versionName);
                }
            }
        }
    }

    /**
     * The record is saved first and asynchronously, so it is kept even when this process has no
     * listeners and the method returns early. Listeners receive launchCount before lastCrashCount,
     * matching the onProcessCrash parameter order.
     */
    public synchronized void notifyProcessCrash(Context context, String processName, int lastCrashCount, int launchCount, int versionCode, String versionName) {
        postSaveCrashInfo(context, processName, lastCrashCount, launchCount, versionCode, versionName);
        if (listenersByProcess == null || !listenersByProcess.containsKey(processName)) {
            return;
        }

        List<CrashListener> listeners = listenersByProcess.get(processName);
        if (null != listeners && listeners.size() > 0) {
            for (CrashListener listener : listeners) {
                listener.onProcessCrash(launchCount, lastCrashCount, processName, versionCode, versionName);
            }
        }
    }

    /**
     * Runs the check on a pool thread, where checkVersionUpgrade's lock on this singleton orders
     * it against notifyCrash and listener registration.
     */
    public final void postVersionCheck(final Context context) {
        ExecutorManager.getInstance().execute(() -> {
            checkVersionUpgrade(context);
        });
    }

    public final synchronized void postSaveCrashInfo(final Context context, final String processName, final int lastCrashCount,
            final int launchCount, final int versionCode, final String versionName) {

        ExecutorManager.getInstance().execute(() -> {
            saveCrashInfo(context, processName, lastCrashCount, launchCount, versionCode, versionName);
        });
    }

    public final synchronized void postClearCrashInfo(final Context context) {
        ExecutorManager.getInstance().execute(() -> {
            clearCrashInfo(context);
        });
    }
}
