/* Stand-in for the MobAd ad SDK (a service not rebuilt here): just what this app calls. */
package com.heytap.msp.mobad.api.listener;

public interface IBannerAdListener {
    void onAdReady();

    void onAdClick();

    void onAdFailed(int code, String msg);

    void onAdFailed(String msg);

    void onAdShow();

    void onAdClose();
}
