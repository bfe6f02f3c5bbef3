/*
 * At process start, sets up in order the SDK context, the log file and its printer, crash
 * reporting and the ad config. SdkRuntime.init comes first because the later steps read the
 * context from it.
 */
package com.ht.adsdk;

import android.app.Application;

import com.heytap.mspsdk.core.SdkRuntime;
import com.heytap.mspsdk.core.crash.AppCrashManager;
import com.heytap.mspsdk.core.crash.CrashListener;

import ad.controller.AdController;
import app.ad.config.Logger;
import app.log3.LogManager;

public class HTApplication extends Application {
    public static LogManager logManager;

    @Override
    public void onCreate() {
        super.onCreate();
        SdkRuntime.getInstance().init(this);
        // The log file, with crash, network, foreground and device records.
        logManager = LogManager.newBuilder().setLogName("ht_adsdk").build(this);
        Logger.printer = logManager.getPrinter();
        AppCrashManager.getInstance().registerCrashReceiver(this);
        // getProcessName gives the current process's name, so each process that creates this
        // Application registers under its own name.
        AppCrashManager.getInstance().addProcessCrashListener(this, getProcessName(), new CrashListener() {
            @Override
            public void onProcessCrash(int lastLaunchCount, int crashCount, String processName, int versionCode, String versionName) {
                // Logs a line such as "process app crashed 2 times in 5 launches, version 1.0";
                // versionCode is not logged.
                Logger.e("process " + processName + " crashed " + crashCount + " times in " + lastLaunchCount + " launches, version " + versionName);
            }

            @Override
            public void onSubProcessCrash(String processName, int versionCode, String versionName) {
                // versionCode is passed in here too but is left out of the message.
                Logger.e("process " + processName + " had crashed before the update to version " + versionName);
            }
        });
        // The ad config starts last, after logging and the crash hooks are in place.
        AdController.getInstance().initConfig(this);
    }
}
