/*
 * AdCore calls onPause when its Activity pauses and destroy when the Activity's ad set is
 * destroyed; results go to the RewardVideoCallbacks given to setCallback.
 */
package ad.view;

import app.ad.callbacks.RewardVideoCallbacks;

/**
 * A reward video: preloaded, shown on demand, reporting whether it rewarded.
 */
public interface AdView {
    void loadAd(boolean autoShow);

    void reportTrackEvent();

    boolean isEnabled();

    boolean isRewarded();

    boolean isCompleted();

    void onShowChanged(boolean showed);

    void showLoadingTip();

    void setCallback(RewardVideoCallbacks callback);

    void onPause();

    void destroy();
}
