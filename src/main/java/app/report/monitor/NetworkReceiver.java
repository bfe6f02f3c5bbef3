/*
 * Listens for connectivity-change broadcasts once register is called. On each broadcast it starts
 * a new thread, which reads the current network level from NetworkQualityUtils and submits it as a
 * level-4 "Network_Info" record with no thread name or extras. Registration failures are
 * swallowed, so the receiver may get no broadcasts without any sign of error.
 */
package app.report.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.report.model.ReportRecord;

import app.log4.ReportListener;

import app.util.NetworkQualityUtils;

/**
 * 网络数据
 */
public final class NetworkReceiver extends BroadcastReceiver {

    public ReportListener listener = null;
    public NetworkReceiver(ReportListener listener){
        this.listener = listener;
    }

    /**
     * Static accessor that returns the given receiver's listener.
     */
    public static ReportListener getListener(NetworkReceiver receiver) {
        return receiver.listener;
    }

    /**
     * 注册
     */
    public final void register(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, filter);
        } catch (Throwable t) {

        }
    }

    @Override
    public final void onReceive(Context context, Intent intent){
        // Android runs onReceive on the main thread, so the work moves to a new thread, one per
        // broadcast.
        new Thread(new Runnable() {
            public void run() {
                // The listener is checked on the worker thread, at the time the thread runs.
                if (listener != null){
                    final String netInfo = NetworkQualityUtils.getCurrentNetLevel();
                    ReportRecord data = new ReportRecord("Network_Info", netInfo, (byte) 4, null, null);
                    listener.submit(data);
                }
            }
        }).start();
    }
}
