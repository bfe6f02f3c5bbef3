/*
 * Unpacks a process name, crash and launch counts and the version from the broadcast's extras and
 * passes them to AppCrashManager.notifyProcessCrash. Missing int extras arrive as 0 and missing
 * strings as null.
 */
package com.heytap.mspsdk.core.crash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears a sub-process of the app report its crash, and hands it to the crash manager.
 */
public class CrashReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppCrashManager.getInstance().notifyProcessCrash(context,
                intent.getStringExtra("key_process_name"),
                intent.getIntExtra("key_crash_count", 0),
                intent.getIntExtra("key_launch_count", 0),
                intent.getIntExtra("key_version_code", 0),
                intent.getStringExtra("key_version_name"));
    }
}
