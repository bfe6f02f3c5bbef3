/*
 * AdCore pauses, resumes and destroys it as nativeAdHolder together with its Activity.
 */
package ad.view;

public interface NativeAd {
    void show();

    void hideAd();

    boolean isReady();

    void refresh();

    void onTick(long millisUntilFinished);

    boolean isClicked();

    void pause();

    void resume();

    void destroy();
}
