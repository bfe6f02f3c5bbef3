/*
 * A single holder of the application context. getContext returns null until init runs, and each
 * later init replaces the context.
 */
package com.heytap.mspsdk.core;

import android.content.Context;

/**
 * The SDK's hold on the app.
 */
public class SdkRuntime {
    private static final SdkRuntime INSTANCE = new SdkRuntime();
    private Context context;

    public static SdkRuntime getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
