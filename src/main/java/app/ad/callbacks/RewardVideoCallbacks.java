/*
 * Rewarded video callbacks that keep no state; every method except onRewardHandled writes one
 * debug log line under TAG.
 */
package app.ad.callbacks;

import app.ad.config.Logger;

public class RewardVideoCallbacks {

    public final static String TAG = "HT_AD_" + RewardVideoCallbacks.class.getSimpleName();

    public void onVideoError() {
        Logger.d(TAG, "onVideoError");
    }

    public void onRewardClick() {
        Logger.d(TAG, "onRewardClick");
    }

    public void onRewardedAdClosed() {
        Logger.d(TAG, "onRewardedAdClosed");
    }

    public void onRewardedAdShow() {
        Logger.d(TAG, "onRewardedAdShow");
    }

    public void onRewardVideoCached() {
        Logger.d(TAG, "RewardVideo ad cached!");
    }

    public void onSkippedVideo() {
        Logger.d(TAG, "onSkippedVideo");
    }

    public void onVideoComplete() {
        Logger.d(TAG, "onVideoComplete");
    }

    public void onRewardVideoLoadFail() {
        Logger.d(TAG, "onRewardVideoLoadFail");
    }

    /**
     * Empty body, so handling a reward here has no effect.
     */
    public void onRewardHandled() {

    }

}
