/*
 * Keeps the ad objects of the Activity in front in public fields that subclasses fill in, and
 * parks a snapshot of them per Activity when another one takes over. initConfig must run first: it
 * loads the settings, registers a LifecycleTracker built from the subclass's providers and starts
 * the tick that calls refreshAds on the main thread. startAdSession, resumeAds, pauseAds and
 * destroyAds each take an Activity and swap, drive or destroy the matching set. canShowAds
 * combines the global switch, the privacy consent and the channel check.
 */
package ad.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ht.adsdk.core.config.AppConfig;
import com.ht.adsdk.core.config.HTMonitor;

import java.util.HashMap;
import java.util.Map;

import ad.banner.AdComponent;
import ad.component.AdEventListener;
import ad.component.BannerAdComponent;
import ad.components.NativeExpressAd;
import ad.view.AdView;
import ad.view.NativeAd;
import ad.view.DialogAd;
import app.ad.config.ChannelFilter;
import app.ad.config.Logger;
import app.ad.config.PrefsUtils;
import splashad.SplashActivity;

/**
 * The ad layer's process-wide base: it follows the Activities, keeps one set of ad objects per
 * Activity (the one in front in the fields below, the others parked) and ticks every five seconds.
 */
public abstract class AdCore {
    /**
     * The tick reposts itself after refreshAds returns, so the 5000 ms are counted from the end of
     * one run to the start of the next.
     */
    public static final long TICK_MS = 5000L;
    /**
     * Built from the runtime class, so each subclass logs under its own name.
     */
    public final String TAG = "HT_AD_" + getClass().getSimpleName();
    public Application application;

    public AdView rewardVideoAd;
    public AdLifecycle fullVideoAd;
    public AdLifecycle interstitialAd;
    public NativeExpressAd nativeExpressAd;
    public BannerAdComponent bannerAd;
    public adapi.ExpressBanner expressBanner;
    public AdComponent nativeBanner1;
    public AdComponent nativeBanner2;
    public NativeAd nativeAdHolder;
    public DialogAd dialogAd;
    public AdEventListener insertAd;
    public ad.component.AdComponent noOpBannerAd;

    /**
     * The Activity whose ad objects sit in the public fields right now; it is null before the
     * first session and after that Activity is destroyed.
     */
    private Activity sessionActivity;
    /**
     * Snapshots of other Activities' ad objects; an entry leaves the map when its Activity resumes
     * or is destroyed.
     */
    private final Map<Activity, AdSet> parked = new HashMap<>();
    /**
     * Bound to the main looper, so every tick runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract boolean onTrigger(Integer trigger);

    public abstract void refreshAds();

    public abstract LifecycleTracker.SessionCallback createStateProvider();

    public abstract LifecycleTracker.ActivityListener createConfigProvider();

    /**
     * Call once with the Application before anything else here; a second call would register a
     * second tracker and start a second tick chain.
     */
    public void initConfig(Application application) {
        this.application = application;
        // The settings are read before any Activity asks for its ads.
        AppConfig.initWithCallback(application, () -> Logger.d(TAG, "config loaded"));
        // The subclass's two providers are created once, here, and live as long as the tracker.
        application.registerActivityLifecycleCallbacks(new LifecycleTracker(createConfigProvider(), createStateProvider()));
        handler.postDelayed(this::tick, TICK_MS);
    }

    /**
     * If refreshAds throws, the next tick is never posted and the chain stops.
     */
    private void tick() {
        refreshAds();
        handler.postDelayed(this::tick, TICK_MS);
    }

    /** Called once the user has agreed to the privacy terms. */
    public void startSdkWithFlag(Context context, boolean isNewPrivacy) {
        // The flag only goes to the log; the call always turns AppConfig's init mode on for the
        // given context.
        Logger.d(TAG, "startSdk newPrivacy=" + isNewPrivacy);
        AppConfig.setInitMode(context, true);
    }

    public boolean canShowAds() {
        // All three checks must pass; e.g. ads enabled but privacy not yet agreed gives false. It
        // reads application, so initConfig must have run.
        return AppConfig.adEnabled && PrefsUtils.isPrivacyAgreed(application) && ChannelFilter.shouldShowAd();
    }

    /** The startup ad: the trigger the settings name for it. */
    public void initAd(Integer trigger) {
        // The boolean that onTrigger returns is dropped.
        onTrigger(trigger);
    }

    public void startAdSession(Activity activity) {
        // The fields are snapshotted for the outgoing Activity but not cleared, so until the
        // subclass replaces them they still point at objects that are now also parked.
        if (sessionActivity != null) {
            parked.put(sessionActivity, new AdSet(this));
        }
        sessionActivity = activity;
    }

    public void resumeAds(Activity activity) {
        // Returning to a parked Activity swaps the sets; e.g. A, then B started, then back to A
        // parks B's objects and restores A's.
        AdSet own = parked.remove(activity);
        if (own != null) {
            if (sessionActivity != null) {
                parked.put(sessionActivity, new AdSet(this));
            }
            own.restoreTo(this);
            sessionActivity = activity;
        }
        // Only the session Activity drives the objects, and all five must be non-null here; any
        // other Activity with no parked set gets nothing.
        if (activity == sessionActivity) {
            // No banner turns over a splash screen.
            HTMonitor.refreshEnabled = !(activity instanceof SplashActivity);
            nativeBanner1.resume();
            nativeBanner2.resume();
            expressBanner.resume();
            nativeAdHolder.resume();
            nativeExpressAd.resume();
        }
    }

    public void pauseAds(Activity activity) {
        if (activity == sessionActivity) {
            // Banner refresh goes off on every pause and only comes back on in resumeAds.
            HTMonitor.refreshEnabled = false;
            nativeBanner1.pause();
            nativeBanner2.pause();
            expressBanner.pause();
            nativeAdHolder.pause();
            nativeExpressAd.pause();
            // The reward video is paused as well, through its own onPause.
            rewardVideoAd.onPause();
        }
    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void notifyAdStart(Activity activity) {
    }

    public void notifyAdStop(Activity activity) {
    }

    /**
     * A parked Activity's own set is destroyed. For the session Activity, the objects in the
     * fields are destroyed and sessionActivity is cleared, but the fields keep those destroyed
     * objects. Any other Activity does nothing.
     */
    public void destroyAds(Activity activity) {
        AdSet own = parked.remove(activity);
        if (own != null) {
            own.destroy();
        } else if (activity == sessionActivity) {
            new AdSet(this).destroy();
            sessionActivity = null;
        }
    }

    public Application getApplication() {
        return application;
    }

    public AdView getRewardVideoAd() {
        return rewardVideoAd;
    }

    public AdLifecycle getFullVideoAd() {
        return fullVideoAd;
    }

    public AdLifecycle getInterstitialAd() {
        return interstitialAd;
    }

    public BannerAdComponent getBannerAd() {
        return bannerAd;
    }

    public NativeAd getNativeAdHolder() {
        return nativeAdHolder;
    }

    public AdEventListener getInsertAd() {
        return insertAd;
    }

    /** One Activity's ad objects. */
    private static final class AdSet {
        final AdView rewardVideoAd;
        final AdLifecycle fullVideoAd;
        final AdLifecycle interstitialAd;
        final NativeExpressAd nativeExpressAd;
        final BannerAdComponent bannerAd;
        final adapi.ExpressBanner expressBanner;
        final AdComponent nativeBanner1;
        final AdComponent nativeBanner2;
        final NativeAd nativeAdHolder;
        final DialogAd dialogAd;
        final AdEventListener insertAd;
        final ad.component.AdComponent noOpBannerAd;

        AdSet(AdCore core) {
            rewardVideoAd = core.rewardVideoAd;
            fullVideoAd = core.fullVideoAd;
            interstitialAd = core.interstitialAd;
            nativeExpressAd = core.nativeExpressAd;
            bannerAd = core.bannerAd;
            expressBanner = core.expressBanner;
            nativeBanner1 = core.nativeBanner1;
            nativeBanner2 = core.nativeBanner2;
            nativeAdHolder = core.nativeAdHolder;
            dialogAd = core.dialogAd;
            insertAd = core.insertAd;
            noOpBannerAd = core.noOpBannerAd;
        }

        /**
         * Writes all twelve references back, overwriting whatever the fields held.
         */
        void restoreTo(AdCore core) {
            core.rewardVideoAd = rewardVideoAd;
            core.fullVideoAd = fullVideoAd;
            core.interstitialAd = interstitialAd;
            core.nativeExpressAd = nativeExpressAd;
            core.bannerAd = bannerAd;
            core.expressBanner = expressBanner;
            core.nativeBanner1 = nativeBanner1;
            core.nativeBanner2 = nativeBanner2;
            core.nativeAdHolder = nativeAdHolder;
            core.dialogAd = dialogAd;
            core.insertAd = insertAd;
            core.noOpBannerAd = noOpBannerAd;
        }

        /**
         * Every member must be non-null; they are destroyed in field order.
         */
        void destroy() {
            rewardVideoAd.destroy();
            fullVideoAd.destroy();
            interstitialAd.destroy();
            nativeExpressAd.destroy();
            bannerAd.destroy();
            expressBanner.destroy();
            nativeBanner1.destroy();
            nativeBanner2.destroy();
            nativeAdHolder.destroy();
            dialogAd.destroy();
            insertAd.destroy();
            noOpBannerAd.destroy();
        }
    }
}
