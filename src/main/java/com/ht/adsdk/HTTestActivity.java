/*
 * Subclass of LaunchActivity that adds only a log tag and hands onCreate to the parent.
 */
package com.ht.adsdk;

import android.os.Bundle;

import app.ads.main.LaunchActivity;

public class HTTestActivity extends LaunchActivity {
    public static final String logTag = "HT_AD_" + HTTestActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
