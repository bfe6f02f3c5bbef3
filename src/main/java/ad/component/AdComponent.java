/*
 * Load and destroy contract; AdCore holds one as noOpBannerAd and destroys it with the Activity's
 * ad set.
 */
package ad.component;

public interface AdComponent {
    void load();

    void destroy();
}
