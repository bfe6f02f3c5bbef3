/*
 * Gathers total RAM and the free bytes under the app's files directory on a new background thread,
 * then hands them to the listener as one record. The listener is fixed at construction. Each
 * schedule() call starts its own thread and submits its own record.
 */
package app.report.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StatFs;

import java.util.HashMap;

import app.log4.ReportListener;
import app.report.model.ReportRecord;

/**
 * Records the device's memory and free storage once the log starts, off the main thread.
 */
public final class UploadScheduler {
    public final ReportListener listener;

    public UploadScheduler(ReportListener listener) {
        this.listener = listener;
    }

    public final void schedule(Context context) {
        // A null listener or context makes the call do nothing, and no thread starts.
        if (listener == null || context == null) {
            return;
        }
        new Thread(() -> {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
            HashMap<String, String> extras = new HashMap<>();
            extras.put("RAMSize", String.valueOf(memory.totalMem));
            extras.put("InternalFreeSpace", String.valueOf(new StatFs(context.getFilesDir().getPath()).getAvailableBytes()));
            // currentThread() runs inside the lambda, so the name recorded is the worker thread's,
            // not the caller's.
            listener.submit(new ReportRecord("Device_Info", "device", (byte) 4, Thread.currentThread().getName(), extras));
        }).start();
    }
}
