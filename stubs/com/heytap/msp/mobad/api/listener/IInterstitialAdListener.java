/* Stand-in for the MobAd ad SDK (a service not rebuilt here): just what this app calls. */
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialAdListener {
    void onAdShow();

    void onAdReady();

    void onAdFailed(int code, String msg);

    void onAdFailed(String msg);

    void onAdClose();

    void onAdClick();
}
