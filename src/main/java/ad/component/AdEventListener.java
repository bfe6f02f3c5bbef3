/*
 * AdCore holds one as insertAd and destroys it along with the rest of an Activity's ad set.
 */
package ad.component;

/**
 * The game's ad requests by type, and its pause, resume and teardown.
 */
public interface AdEventListener {
    void showAd(Integer adType);

    void pauseAd();

    void resume();

    void destroy();
}
