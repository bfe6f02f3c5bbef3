/*
 * Lifecycle contract for a banner unit; AdCore pauses, resumes and destroys nativeBanner1 and
 * nativeBanner2 through it.
 */
package ad.banner;

public interface AdComponent {
    void destroy();

    boolean isLoaded();

    void show();

    void pause();

    void resume();
}
