/* Stand-in for the MobAd ad SDK (a service not rebuilt here): just what this app calls. */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;

import com.heytap.msp.mobad.api.listener.IBannerAdListener;

public class BannerAd {
    private final String posId;
    private final View adView;
    private IBannerAdListener listener;
    private boolean destroyed;

    public BannerAd(Activity activity, String posId) {
        this.posId = posId;
        adView = StandIn.placeholder(activity, "广告 Banner", 0xFF1565C0, "关闭", () -> listener.onAdClick(), () -> listener.onAdClose());
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return adView;
    }

    public void loadAd() {
        StandIn.post(() -> {
            if (destroyed) {
                return;
            }
            if (StandIn.noFill(posId)) {
                listener.onAdFailed(StandIn.CODE_NO_FILL, "no ad for " + posId);
                return;
            }
            listener.onAdReady();
            listener.onAdShow();
        });
    }

    public void destroyAd() {
        destroyed = true;
    }

    /**
     * Always 0 in this stub, unlike the SDK, which reports the loaded ad's eCPM.
     */
    public int getECPM() {
        return 0;
    }
}
