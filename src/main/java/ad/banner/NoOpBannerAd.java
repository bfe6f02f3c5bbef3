/*
 * Satisfies AdComponent with load and destroy that both do nothing.
 */
package ad.banner;

import ad.component.AdComponent;

public class NoOpBannerAd implements AdComponent {
    @Override
    public void load() {

    }

    @Override
    public void destroy() {

    }
}
