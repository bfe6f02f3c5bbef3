/*
 * Full-screen video and interstitial callbacks that keep no state; each method only writes a debug
 * log line naming its event under TAG.
 */
package app.ad.callbacks;

import app.ad.config.Logger;

public class FullVideoCallbacks {

    /**
     * Uses the "HT_AD_" prefix followed by the simple class name, the same tag scheme as the other
     * ad classes here.
     */
    public static final String TAG = "HT_AD_" + FullVideoCallbacks.class.getSimpleName();

    public void onInterstitialFullClick() {
        Logger.d(TAG, "onInterstitialFullClick");
    }

    public void onFullVideoCached() {
        Logger.d(TAG, "onFullVideoCached....缓存成功！");
    }

    public void onInterstitialFullClosed() {
        Logger.d(TAG, "onInterstitialFullClosed");
    }

    public void onInterstitialLoadError() {
        Logger.d(TAG, "load interaction ad error");
    }

    public void onInterstitialFullShowFail() {
        Logger.d(TAG, "onInterstitialFullShowFail");
    }

    public void onInterstitialFullShow() {
        Logger.d(TAG, "onInterstitialFullShow");
    }

    public void onSkippedVideo() {
        Logger.d(TAG, "onSkippedVideo");
    }

    public void onVideoComplete() {
        Logger.d(TAG, "onVideoComplete");
    }

}
