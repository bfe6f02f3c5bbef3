/*
 * AdCore holds two of these, fullVideoAd and interstitialAd, one pair per Activity.
 */
package ad.core;

/**
 * A full-screen ad: loaded ahead, shown on demand.
 */
public interface AdLifecycle {
    void showAd();

    boolean isReady();

    void load(boolean pendingShow);

    void onRelease();

    void destroy();

    void reportTrackEvent();
}
