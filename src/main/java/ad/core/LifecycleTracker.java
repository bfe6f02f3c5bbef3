/*
 * Forwards every Activity lifecycle event to the ActivityListener and keeps a static reference to
 * the Activity most recently created, started or resumed. A count of started Activities detects
 * the return from background: the stop that brings it to zero sets inBackground, and the next
 * start from zero calls SessionCallback.onForeground.
 */
package ad.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows every Activity of the process for the ad layer, and tells when the app comes back to
 * the foreground after all its Activities were stopped.
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so any code can reach it through getCurrentActivity; pauses and stops leave it set,
     * so it can point at an Activity that is no longer in front.
     */
    private static Activity currentActivity;
    private final ActivityListener listener;
    private final SessionCallback sessionCallback;
    /**
     * The number of Activities between onActivityStarted and onActivityStopped.
     */
    private int startedCount;
    /**
     * Starts false, so the very first start in the process does not count as a return to the
     * foreground.
     */
    private boolean inBackground;

    public LifecycleTracker(ActivityListener listener, SessionCallback sessionCallback) {
        this.listener = listener;
        this.sessionCallback = sessionCallback;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
        listener.onCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        listener.onStarted(activity);
        // The post-increment compares the old count; e.g. count 0 with inBackground true fires
        // onForeground once and leaves the count at 1.
        if (startedCount++ == 0 && inBackground) {
            inBackground = false;
            sessionCallback.onForeground(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        listener.onResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        listener.onPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        listener.onStopped(activity);
        // The pre-decrement means only the last stop, from 1 to 0, marks the app as in the
        // background.
        if (--startedCount == 0) {
            inBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        listener.onDestroyed(activity);
        // Only the current Activity clears the field; destroying an older one leaves it as it is.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public interface SessionCallback {
        void onForeground(Activity activity);
    }

    public interface ActivityListener {
        void onCreated(Activity activity);

        void onPaused(Activity activity);

        void onStopped(Activity activity);

        void onResumed(Activity activity);

        void onStarted(Activity activity);

        void onDestroyed(Activity activity);
    }
}
