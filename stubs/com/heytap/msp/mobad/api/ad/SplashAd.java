/* Stand-in for the MobAd ad SDK (a service not rebuilt here): just what this app calls. */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.listener.ISplashAdListener;

/** Shows itself in the given container at once; it ends on "skip" or after {@link StandIn#PLAY_MS}. */
public class SplashAd {
    private boolean dismissed;

    public SplashAd(Activity activity, String posId, ISplashAdListener listener, ViewGroup container) {
        StandIn.post(() -> {
            if (StandIn.noFill(posId)) {
                listener.onAdFailed(StandIn.CODE_NO_FILL, "no ad for " + posId);
                return;
            }
            Runnable dismiss = () -> {
                if (!dismissed) {
                    dismissed = true;
                    listener.onAdDismissed();
                }
            };
            container.addView(StandIn.placeholder(activity, "开屏广告", 0xFF37474F, "跳过", listener::onAdClick, dismiss),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listener.onAdShow();
            StandIn.postDelayed(dismiss, StandIn.PLAY_MS);
        });
    }
}
