/*
 * Activity lifecycle hooks with empty bodies; being public and non-final, the class can be
 * subclassed to override them.
 */
package app.ad.callbacks;

import android.app.Activity;

public class ActivityHooks {
    public void onActivityCreated(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
