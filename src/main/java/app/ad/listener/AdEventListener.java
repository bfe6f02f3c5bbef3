package app.ad.listener;

/**
 * Callbacks for one ad's lifecycle: shown, failed, closed and ready.
 */
public interface AdEventListener {

    void onAdShow();

    void onAdError();

    void onAdClose();

    void onAdReady();
}
