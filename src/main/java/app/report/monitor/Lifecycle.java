/*
 * Start and stop callbacks, each given an Android Context.
 */
package app.report.monitor;

import android.content.Context;

public interface Lifecycle {
    public void onStart(Context context);
    public void onStop(Context context);
}
