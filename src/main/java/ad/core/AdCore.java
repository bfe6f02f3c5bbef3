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
import ad.components.BannerAd2;
import ad.view.AdView;
import ad.view.BannerAd3;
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
    public static final long TICK_MS = 5000L;
    public final String TAG = "HT_AD_" + getClass().getSimpleName();
    public Application application;

    public AdView splashAd;
    public AdLifecycle nativeAd;
    public AdLifecycle nativeBannerAd;
    public BannerAd2 fullVideoAd;
    public BannerAdComponent interstitialAd;
    public adapi.BannerAd2 expressBanner;
    public AdComponent musicPlayer;
    public AdComponent audioPlayer;
    public BannerAd3 bannerAd;
    public DialogAd dialogAd;
    public AdEventListener insertAd;
    public ad.component.AdComponent rewardVideoAd;

    private Activity sessionActivity;
    private final Map<Activity, AdSet> parked = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract boolean onTrigger(Integer num);

    public abstract void refreshAds();

    public abstract LifecycleTracker.SessionCallback createStateProvider();

    public abstract LifecycleTracker.ActivityListener createConfigProvider();

    public void initConfig(Application application) {
        this.application = application;
        // The settings are read before any Activity asks for its ads.
        AppConfig.initWithCallback(application, () -> Logger.d(TAG, "config loaded"));
        application.registerActivityLifecycleCallbacks(new LifecycleTracker(createConfigProvider(), createStateProvider()));
        handler.postDelayed(this::tick, TICK_MS);
    }

    private void tick() {
        refreshAds();
        handler.postDelayed(this::tick, TICK_MS);
    }

    /** Called once the user has agreed to the privacy terms. */
    public void startSdkWithFlag(Context context, boolean isNewPrivacy) {
        Logger.d(TAG, "startSdk newPrivacy=" + isNewPrivacy);
        AppConfig.setInitMode(context, true);
    }

    public boolean canShowAds() {
        return AppConfig.adEnabled && PrefsUtils.isPrivacyAgreed(application) && ChannelFilter.shouldShowAd();
    }

    /** The startup ad: the trigger the settings name for it. */
    public void initAd(Integer trigger) {
        onTrigger(trigger);
    }

    public void startAdSession(Activity activity) {
        if (sessionActivity != null) {
            parked.put(sessionActivity, new AdSet(this));
        }
        sessionActivity = activity;
    }

    public void resumeAds(Activity activity) {
        AdSet own = parked.remove(activity);
        if (own != null) {
            if (sessionActivity != null) {
                parked.put(sessionActivity, new AdSet(this));
            }
            own.restoreTo(this);
            sessionActivity = activity;
        }
        if (activity == sessionActivity) {
            // No banner turns over a splash screen.
            HTMonitor.refreshEnabled = !(activity instanceof SplashActivity);
            musicPlayer.resume();
            audioPlayer.resume();
            expressBanner.resume();
            bannerAd.resume();
            fullVideoAd.resume();
        }
    }

    public void pauseAds(Activity activity) {
        if (activity == sessionActivity) {
            HTMonitor.refreshEnabled = false;
            musicPlayer.pause();
            audioPlayer.pause();
            expressBanner.pause();
            bannerAd.pause();
            fullVideoAd.pause();
            splashAd.onPause();
        }
    }

    public void notifyAdStart(Activity activity) {
    }

    public void notifyAdStop(Activity activity) {
    }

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

    /*
     * The dispatcher's getters name what an object is; the fields are named otherwise:
     * splashAd holds the reward video, nativeAd the full-screen video, nativeBannerAd the
     * interstitial, fullVideoAd the native express and interstitialAd the plain banner.
     */
    public AdView getSplashAd() {
        return splashAd;
    }

    public AdView getFullVideoAd() {
        return splashAd;
    }

    public AdLifecycle getNativeAd() {
        return nativeAd;
    }

    public AdLifecycle getInterstitialAd() {
        return nativeBannerAd;
    }

    public BannerAdComponent getNativeBannerAd() {
        return interstitialAd;
    }

    public BannerAd3 getBannerAd() {
        return bannerAd;
    }

    public AdEventListener getInsertAd() {
        return insertAd;
    }

    /** One Activity's ad objects. */
    private static final class AdSet {
        final AdView splashAd;
        final AdLifecycle nativeAd;
        final AdLifecycle nativeBannerAd;
        final BannerAd2 fullVideoAd;
        final BannerAdComponent interstitialAd;
        final adapi.BannerAd2 expressBanner;
        final AdComponent musicPlayer;
        final AdComponent audioPlayer;
        final BannerAd3 bannerAd;
        final DialogAd dialogAd;
        final AdEventListener insertAd;
        final ad.component.AdComponent rewardVideoAd;

        AdSet(AdCore core) {
            splashAd = core.splashAd;
            nativeAd = core.nativeAd;
            nativeBannerAd = core.nativeBannerAd;
            fullVideoAd = core.fullVideoAd;
            interstitialAd = core.interstitialAd;
            expressBanner = core.expressBanner;
            musicPlayer = core.musicPlayer;
            audioPlayer = core.audioPlayer;
            bannerAd = core.bannerAd;
            dialogAd = core.dialogAd;
            insertAd = core.insertAd;
            rewardVideoAd = core.rewardVideoAd;
        }

        void restoreTo(AdCore core) {
            core.splashAd = splashAd;
            core.nativeAd = nativeAd;
            core.nativeBannerAd = nativeBannerAd;
            core.fullVideoAd = fullVideoAd;
            core.interstitialAd = interstitialAd;
            core.expressBanner = expressBanner;
            core.musicPlayer = musicPlayer;
            core.audioPlayer = audioPlayer;
            core.bannerAd = bannerAd;
            core.dialogAd = dialogAd;
            core.insertAd = insertAd;
            core.rewardVideoAd = rewardVideoAd;
        }

        void destroy() {
            splashAd.destroy();
            nativeAd.destroy();
            nativeBannerAd.destroy();
            fullVideoAd.destroy();
            interstitialAd.destroy();
            expressBanner.destroy();
            musicPlayer.destroy();
            audioPlayer.destroy();
            bannerAd.destroy();
            dialogAd.destroy();
            insertAd.destroy();
            rewardVideoAd.destroy();
        }
    }
}
