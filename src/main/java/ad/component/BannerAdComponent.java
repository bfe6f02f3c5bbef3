/*
 * A banner with init, load, refresh, close and teardown; AdCore holds one per Activity as
 * bannerAd.
 */
package ad.component;

public interface BannerAdComponent {
    boolean init();

    void load();

    void refresh();

    void reportTrackEvent();

    void close();

    void destroy();

    boolean isEnabled();
}
