/*
 * AdCore resumes and pauses it together with the banners as its Activity comes to or leaves the
 * front, and destroys it with that Activity's ad set.
 */
package ad.components;

/**
 * A template ad that is loaded ahead and shown on demand.
 */
public interface NativeExpressAd {
    boolean isReady();

    boolean isAvailable();

    int getChildIndex();

    void resume();

    void pause();

    void destroy();

    void onVisibilityChanged(boolean isVisibleToUser);

    void showAd();

    void onAdHidden();

    void reportTrackEvent();
}
