/*
 * Callbacks for a crash reported by a process and for a stored crash found after a version
 * upgrade.
 */
package com.heytap.mspsdk.core.crash;

/**
 * crash监听器
 */
public interface CrashListener {
    void onProcessCrash(int lastLaunchCount, int crashCount, String processName, int versionCode, String versionName);
    void onSubProcessCrash(String processName, int versionCode, String versionName);
}
