package app.ad.listener;

/**
 * Callbacks for one ad's lifecycle: loaded, failed, closed and ready.
 */
public interface AdEventListener {

    void onAdLoaded();

    void onAdFailed();

    void onAdClose();

    void onAdReady();
}
