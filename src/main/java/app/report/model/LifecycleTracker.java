package app.report.model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;

import app.report.monitor.Lifecycle;

/**
 * Tells its listeners when the app comes to the foreground and when it leaves it.
 */
public class LifecycleTracker {
    public List<Lifecycle> listeners;
    private int startedCount;

    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (startedCount++ == 0 && listeners != null) {
                for (Lifecycle listener : listeners) {
                    listener.onStart(activity);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--startedCount == 0 && listeners != null) {
                for (Lifecycle listener : listeners) {
                    listener.onStop(activity);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
