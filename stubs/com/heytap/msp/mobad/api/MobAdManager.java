/* Stand-in for the MobAd ad SDK (a service not rebuilt here): just what this app calls. */
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.ad.StandIn;
import com.heytap.msp.mobad.api.listener.IInitListener;

public class MobAdManager {
    private static final MobAdManager INSTANCE = new MobAdManager();

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    /** Answers on the main thread, as the SDK does: success, or failure for an empty app id. */
    public void init(Context context, String appId, InitParams params, IInitListener listener) {
        StandIn.post(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.onFailed("empty appId");
            } else {
                listener.onSuccess();
            }
        });
    }
}
