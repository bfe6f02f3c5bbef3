package app.report.monitor;

import android.content.Context;

import app.log4.ReportListener;
import app.report.model.ReportRecord;

/**
 * Records the app coming to the foreground and going to the background.
 */
public final class ForegroundListener implements Lifecycle {
    public final ReportListener listener;

    public ForegroundListener(ReportListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(Context context) {
        submit("foreground");
    }

    @Override
    public void onStop(Context context) {
        submit("background");
    }

    private void submit(String state) {
        if (listener != null) {
            listener.submit(new ReportRecord("App_State", state, (byte) 4, Thread.currentThread().getName(), null));
        }
    }
}
