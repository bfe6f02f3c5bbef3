/*
 * ExpressBannerAd implements it: setShowWhenReady starts a load there, and hasAd must be true
 * before showAd is called.
 */
package adapi;

/**
 * An express banner: its ad object exists once loaded, and it shows when ready.
 */
public interface ExpressBanner {
    boolean isLoaded();

    void close();

    void showAd();

    boolean hasAd();

    void setShowWhenReady(boolean showWhenReady);

    int getContainerIndex();

    void pause();

    void resume();

    void destroy();

    void reportTrackEvent();
}
