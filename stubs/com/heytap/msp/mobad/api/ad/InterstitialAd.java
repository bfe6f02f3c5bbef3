/* Stand-in for the MobAd ad SDK (a service not rebuilt here): just what this app calls. */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.app.Dialog;

import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAd {
    private final Activity activity;
    private final String posId;
    private IInterstitialAdListener listener;
    private boolean ready;
    private Dialog dialog;

    public InterstitialAd(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.post(() -> {
            if (StandIn.noFill(posId)) {
                listener.onAdFailed(StandIn.CODE_NO_FILL, "no ad for " + posId);
                return;
            }
            ready = true;
            listener.onAdReady();
        });
    }

    public void showAd() {
        if (!ready) {
            listener.onAdFailed(StandIn.CODE_NOT_READY, "ad not ready");
            return;
        }
        ready = false;
        dialog = StandIn.fullScreen(activity, StandIn.placeholder(activity, "广告 插屏", 0xFF6A1B9A, "关闭",
                () -> listener.onAdClick(), () -> {
                    dialog.dismiss();
                    listener.onAdClose();
                }));
        listener.onAdShow();
    }

    public void destroyAd() {
        ready = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Always 0 in this stub, unlike the SDK, which reports the loaded ad's eCPM.
     */
    public int getECPM() {
        return 0;
    }
}
