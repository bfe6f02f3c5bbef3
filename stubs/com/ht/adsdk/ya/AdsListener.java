/* Stand-in for the game, the host of this ad layer (not rebuilt here): its side of the bridge. */
package com.ht.adsdk.ya;

import android.util.Log;

/** Where the game hears how a reward video ended. */
public class AdsListener {
    private static final String TAG = "AdsListener";

    public static void showRewardVideoComplete(Object args) {
        Log.i(TAG, "reward video complete " + args);
    }

    public static void showRewardVideoFailure(Object args) {
        Log.i(TAG, "reward video failure " + args);
    }
}
