/*
 * Wraps one SDK interstitial ad behind the AdLifecycle interface. initAd builds a single listener
 * and sets ready only when a placement id is present. Each load then creates a fresh
 * InterstitialAd bound to that listener. The listener's callbacks update the loaded and loading
 * flags and pass show, close, click and failure events on to the FullVideoCallbacks and the
 * trackers. Show and close also adjust the shared HTMonitor counters, and the state returned by
 * the show report is kept in adState, where it decides whether a delayed dispatcher message is
 * sent.
 */
package ad.banner;

import android.app.Activity;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.ht.adsdk.core.config.AdConstants;
import com.ht.adsdk.core.config.HTMonitor;

import app.ad.callbacks.FullVideoCallbacks;
import app.ads.toast.ToastHelper;
import app.ad.config.Logger;
import app.message.MessageDispatcher;
import app.model.EcpmInfo;
import app.tracking.AdTracker;
import ad.config.AdDefinitions;
import ad.core.AdLifecycle;
import ad.core.LifecycleTracker;
import app.ads.track.TrackLoader;

public class InterstitialAdController implements AdLifecycle {

    public static final String TAG = "HT_AD_" + InterstitialAdController.class.getSimpleName();
    public AdDefinitions.AdType adType;
    public String placementId;
    public IInterstitialAdListener adListener;
    public Activity activity;
    public FullVideoCallbacks callback;
    /**
     * Set only by initAd after it finds a non-empty placement id; destroy clears it, and while it
     * is false showAd and load do nothing.
     */
    public boolean ready;
    public InterstitialAd interstitialAd;
    public boolean loaded;
    public String adState;
    public boolean pendingShow;
    public boolean loading;

    public InterstitialAdController(AdDefinitions.AdType type, Activity activity, String placementId, FullVideoCallbacks callback) {

        this.adType = type;
        this.placementId = placementId;
        this.activity = activity;
        this.callback = callback;
        initAd();
    }

    @Override
    public void showAd() {
        Logger.d(TAG, "showInterAd mLoaded=" + loaded);
        if (ready) {
            // An unloaded ad turns the show request into a load with pendingShow set, so onAdReady
            // calls showAd again once the ad arrives.
            if (!loaded) {
                load(true);
            } else {
                interstitialAd.showAd();
                // Cleared after showing so the next showAd loads a new ad instead of reusing the
                // shown one.
                loaded = false;
            }
        }
    }

    @Override
    public boolean isReady() {

        if (ready) {
            return true;
        }
        return false;
    }

    @Override
    public void load(boolean pendingShow) {
        this.pendingShow = pendingShow;
        // loading is cleared only in onAdShow or onAdFailed, not in onAdReady, so a second load
        // call is ignored until the ad is shown or fails.
        if (ready && !loading) {
            if (!loaded) {
                loading = true;
                interstitialAd = new InterstitialAd(activity, placementId);
                interstitialAd.setAdListener(adListener);
                interstitialAd.loadAd();
            }
        }
    }

    @Override
    public void onRelease() {

    }

    /**
     * Called from onAdClose; the decrement pairs with the increment in onAdShow.
     */
    public void releaseAd() {
        if (interstitialAd != null ) {
            interstitialAd.destroyAd();
        }
        HTMonitor.showingAdCount.getAndDecrement();
        HTMonitor.lastAdCloseTime = System.currentTimeMillis();
        HTMonitor.setAdShowing(false);
    }


    public final void initAd() {
        if (TextUtils.isEmpty(placementId)) {
            ready = false;
            return;
        }
        Logger.d(TAG, "initAdLoader");

        adListener = new IInterstitialAdListener() {
            @Override
            public void onAdShow() {
                loading = false;
                Logger.d(TAG, "interstitialAd onAdShown");
                HTMonitor.showingAdCount.getAndIncrement();
                HTMonitor.setAdShowing(true);
                callback.onInterstitialFullShow();
                if(interstitialAd != null){
                    // The state returned by the show report goes to reportEcpm, which stores it in
                    // adState and may schedule a message.
                    AdTracker.getInstance().reportAdShow(activity, adType, placementId, new EcpmInfo(Double.valueOf(interstitialAd.getECPM()), Double.valueOf(0.0),"",""), state -> reportEcpm(state));
                }
            }

            @Override
            public void onAdReady() {
                Logger.d(TAG, "interstitialAd load success.");
                loaded = true;
                if(pendingShow){
                    showAd();
                }
            }

            @Override
            public void onAdFailed(int code, String msg) {
                loaded = false;
                loading = false;
                // The toast label depends only on whether the type is FULL_VIDEO; INSERT and any
                // other type get the second label.
                ToastHelper.showErrorToast(activity, code, adType == AdDefinitions.AdType.FULL_VIDEO ? "全屏" : "半屏");
                Logger.d(TAG, "interstitialAd onAdFailed code:" + code + " message:" + msg);
                if (pendingShow) {
                    callback.onInterstitialLoadError();
                }
                // Any type other than INSERT is reported under "FULL_VIDEO".
                if (adType == AdDefinitions.AdType.INSERT) {
                    AdTracker.getInstance().reportAdFailed(activity, "INSERT", "LoadFailed code=" + code + ", msg=" + msg);
                } else {
                    AdTracker.getInstance().reportAdFailed(activity, "FULL_VIDEO", "LoadFailed code=" + code + ", msg=" + msg);
                }
            }

            @Override
            public void onAdFailed(String s) {

            }

            @Override
            public void onAdClose() {
                Logger.d(TAG, "interstitialAd onAdClosed");
                releaseAd();
                callback.onInterstitialFullClosed();
            }

            @Override
            public void onAdClick() {
                Logger.d(TAG, "interstitialAd onAdClicked");
                callback.onInterstitialFullClick();
                AdTracker.getInstance().reportAdClick(activity, adType, placementId, null);
                // A click while adState is "4" moves it to "3" and sends the message at once with
                // zero delay.
                if ("4".equals(adState)) {
                    adState = "3";
                    MessageDispatcher.getInstance().sendEmptyDelayed(AdDefinitions.AdType.INSERT.equals(adType) ? 41 : 42, 0L);
                }
            }

        };
        ready = true;
    }

    private void reportEcpm(String state) {
        adState = state;
        // A null or "0" state schedules nothing. Otherwise message 41 (INSERT) or 42 is sent,
        // delayed by clickedEcpmDelay when the state is "3" and by ecpmDelay for other states; for
        // example, state "1" on an INSERT ad sends 41 after ecpmDelay.
        if (adState != null && !adState.equals("0")) {
            HTMonitor.lastEcpmReportTime = System.currentTimeMillis();
            MessageDispatcher.getInstance().sendEmptyDelayed(AdDefinitions.AdType.INSERT.equals(adType) ? 41 : 42, "3".equals(adState) ? AdConstants.clickedEcpmDelay : AdConstants.ecpmDelay);
        }
    }


    @Override
    public void destroy() {
        // The activity reference is dropped even when the controller never became ready.
        activity = null;
        if (!ready) {
            return;
        }
        if (interstitialAd != null) {
            interstitialAd.destroyAd();
        }
        // A follow-up due after its screen closed finds it not ready and shows nothing.
        ready = false;
    }

    @Override
    public void reportTrackEvent() {
        // Uses the current activity from LifecycleTracker rather than the stored field, which
        // destroy may already have set to null.
        TrackLoader.getInstance().reportEvent(LifecycleTracker.getCurrentActivity(), adType, adState);
    }
}
