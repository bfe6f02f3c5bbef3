/*
 * Singleton ad controller that connects per-activity ad holders to numbered triggers and to
 * activity lifecycle events. onTrigger turns a trigger number into show, preload or hide calls and
 * stores the number in HTMonitor.currentTrigger. The close callbacks built in startAdSession read
 * that stored number to chain a follow-up ad after DELAY_MS, and the tryShow helpers reset it to 0
 * so the chain ends. Banner holders append themselves to bannerQueue when loaded. Each refreshAds
 * call counts a tick and posts message 6 once the interval from getRefreshIntervalMs has passed,
 * while showBanner rotates through the queue. Load failures go through handleFailure, which picks
 * another format, and most paths change or stop when AdConfig.isReviewing() is true.
 */
package ad.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.WebView;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.MobCustomController;
import com.heytap.msp.mobad.api.listener.IInitListener;
import com.ht.adsdk.HTSplashActivity;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.ya.Ads;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.GameExitCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.ads.toast.ToastHelper;
import app.ad.config.ChannelFilter;
import app.ad.config.Logger;
import app.ad.callbacks.FullVideoCallbacks;
import app.ad.callbacks.NativeAdCallbacks;
import app.ad.callbacks.RewardVideoCallbacks;
import app.ad.listener.AdEventListener;
import app.message.MessageDispatcher;
import app.tracking.AdTracker;

import ad.core.AdCore;
import ad.core.LifecycleTracker;
import ad.config.AdDefinitions;

import ad.components.AdControl;

import ad.banner.BannerAdController;
import ad.banner.GameAdBridge;
import ad.banner.FloatingMenu;
import ad.banner.InterstitialAdController;
import ad.banner.NativeAdHolder;
import ad.banner.NativeBannerAd;
import ad.banner.ExpressBannerAd;
import ad.banner.NativeExpressAdController;
import ad.banner.NoOpBannerAd;
import ad.banner.RewardVideoAdHolder;

import splashad.SplashActivity;

public class AdController extends AdCore implements AdControl {
    /**
     * Static, so GameCenterSDK.init runs at most once per process even though startAdSession runs
     * for every created activity; markSdkInitialized can set it ahead of time to skip that init.
     */
    public static boolean gameCenterInitialized = false;
    /**
     * Appended to by each banner listener's onAdLoaded; a banner that loads again is appended
     * again, so one type can hold several slots and gets more turns in the rotation.
     */
    public List<BannerType> bannerQueue = new ArrayList<>();
    /**
     * Slot in bannerQueue of the banner last shown by showBanner; getRefreshIntervalMs reads the
     * same slot to pick that banner's interval.
     */
    public int bannerIndex = 0;
    /**
     * Banner type now on screen, written by the onAdReady listeners and reset to NONE by
     * hideCurrentBanner.
     */
    public BannerType currentBanner = BannerType.NONE;
    public boolean bannerPending = false;
    /**
     * While true, the next getRefreshIntervalMs call returns 1 ms, so the first refresh fires on
     * the next tick; setEnabled(true) and any banner load failure set it again.
     */
    public boolean firstRequest = true;
    /**
     * Value of HTMonitor.refreshTicks when message 6 was last posted; refreshAds measures elapsed
     * ticks from here.
     */
    public int lastRefreshCount = 0;
    /**
     * Shared by all three failure reasons in handleFailure and wrapped back to 0 on reaching 3.
     */
    public int rewardFailCount = 0;
    /**
     * Pause between one full-screen ad closing and the chained follow-up being shown.
     */
    public static final long DELAY_MS = 800L;
    /**
     * Created eagerly when the class loads, and getInstance always returns this one object.
     */
    public static final AdController INSTANCE = new AdController();

    public static AdController getInstance() {
        return INSTANCE;
    }

    /**
     * Runs on the background thread started at the end of startAdSession. When canShow is true it
     * preloads the reward video and, if the startup switch is non-zero, posts message 19 after
     * getStartupAdDelay seconds; a delay of 3 gives 3000 ms. When canShow is false it does
     * nothing.
     */
    private void onSplashReady(boolean canShow) {
        if (canShow) {
            rewardVideoAd.loadAd(false);
            if (AdConfig.config.getStartupAdSwitch().intValue() != 0) {
                MessageDispatcher.getInstance().sendEmptyDelayed(19, AdConfig.config.getStartupAdDelay().intValue() * 1000);
            }
        }
    }

    /**
     * No splash is started when the activity is a SplashActivity, when reviewing, or before
     * AdConfig.config has loaded. The first check stops the splash screen from launching another
     * splash for itself.
     */
    private void showSplashIfNeeded(Activity activity) {
        if (activity instanceof SplashActivity) {
            return;
        }
        if (AdConfig.isReviewing()) {
            return;
        }
        if (AdConfig.config != null) {
            HTSplashActivity.startSplash(application);
        }
    }

    /**
     * Returns false only in review mode, after the reviewing fallback has run. Every other trigger
     * returns true, including unknown numbers, which reach default and do nothing. The trigger is
     * stored before the switch because the close callbacks in startAdSession read it later to
     * choose the follow-up ad.
     */
    @Override
    public boolean onTrigger(Integer trigger) {
        if (AdConfig.isReviewing()) {
            showReviewingRandomAd();
            return false;
        }
        HTMonitor.currentTrigger = trigger;
        switch (trigger) {
            // Each case shows one ad now and may preload a second with load(false) or
            // loadAd(false). That preloaded ad is what the matching close callback shows when the
            // first one closes.
            case 1:
                fullVideoAd.showAd();
                break;
            case 2:
                fullVideoAd.showAd();
                interstitialAd.load(false);
                break;
            case 4:
                interstitialAd.showAd();
                break;
            case 6:
            case 22:
                nativeExpressAd.showAd();
                break;
            // For the reward holder, onShowChanged(true) is the show call; the other holders use
            // showAd.
            case 7:
                rewardVideoAd.onShowChanged(true);
                break;
            // The trigger is cleared to 0 so no close callback chains a follow-up, and message 30
            // is posted 700 ms later instead. Cases 10, 11 and 12 follow the same pattern with
            // message 31, 30 and 31.
            case 8:
                nativeExpressAd.showAd();
                HTMonitor.currentTrigger = 0;
                MessageDispatcher.getInstance().sendEmptyDelayed(30, 700L);
                break;
            case 9:
                rewardVideoAd.onShowChanged(true);
                interstitialAd.load(false);
                break;
            case 10:
                nativeExpressAd.showAd();
                HTMonitor.currentTrigger = 0;
                MessageDispatcher.getInstance().sendEmptyDelayed(31, 700L);
                break;
            case 11:
                interstitialAd.showAd();
                HTMonitor.currentTrigger = 0;
                MessageDispatcher.getInstance().sendEmptyDelayed(30, 700L);
                break;
            case 12:
                interstitialAd.showAd();
                HTMonitor.currentTrigger = 0;
                MessageDispatcher.getInstance().sendEmptyDelayed(31, 700L);
                break;
            case 13:
                fullVideoAd.showAd();
                nativeExpressAd.onVisibilityChanged(false);
                break;
            case 14:
                rewardVideoAd.onShowChanged(true);
                nativeExpressAd.onVisibilityChanged(false);
                break;
            case 15:
                rewardVideoAd.onShowChanged(true);
                fullVideoAd.load(false);
                break;
            case 16:
                fullVideoAd.showAd();
                rewardVideoAd.loadAd(false);
                break;
            // nextInt(100) yields 0 to 99, so a ratio of 30 takes the first branch about 30% of
            // the time, 0 never takes it, and 100 or more always does. Cases 18 and 23 to 27 use
            // the same draw.
            case 17:
                if (new Random().nextInt(100) < AdConfig.config.getRandomRatio().intValue()) {
                    rewardVideoAd.onShowChanged(true);
                    interstitialAd.load(false);
                } else {
                    interstitialAd.showAd();
                }
                nativeExpressAd.onVisibilityChanged(false);
                break;
            case 18:
                if (new Random().nextInt(100) < AdConfig.config.getRandomRatio().intValue()) {
                    rewardVideoAd.onShowChanged(true);
                } else {
                    fullVideoAd.showAd();
                }
                interstitialAd.load(false);
                nativeExpressAd.onVisibilityChanged(false);
                break;
            case 19:
                interstitialAd.showAd();
                nativeExpressAd.onVisibilityChanged(false);
                break;
            case 20:
                fullVideoAd.showAd();
                interstitialAd.load(false);
                nativeExpressAd.onVisibilityChanged(false);
                break;
            case 21:
                nativeExpressAd.showAd();
                interstitialAd.load(false);
                break;
            case 23:
                if (new Random().nextInt(100) < AdConfig.config.getRandomRatio().intValue()) {
                    rewardVideoAd.onShowChanged(true);
                    nativeExpressAd.onVisibilityChanged(false);
                } else {
                    nativeExpressAd.showAd();
                }
                interstitialAd.load(false);
                break;
            case 24:
                if (new Random().nextInt(100) < AdConfig.config.getRandomRatio().intValue()) {
                    nativeExpressAd.showAd();
                    fullVideoAd.load(false);
                } else {
                    fullVideoAd.showAd();
                    nativeExpressAd.onVisibilityChanged(false);
                }
                interstitialAd.load(false);
                break;
            case 25:
                if (new Random().nextInt(100) < AdConfig.config.getRandomRatio().intValue()) {
                    fullVideoAd.showAd();
                    nativeExpressAd.onVisibilityChanged(false);
                } else {
                    nativeExpressAd.showAd();
                }
                interstitialAd.load(false);
                break;
            case 26:
                if (new Random().nextInt(100) < AdConfig.config.getRandomRatio().intValue()) {
                    nativeExpressAd.showAd();
                    interstitialAd.load(false);
                } else {
                    interstitialAd.showAd();
                    nativeExpressAd.onVisibilityChanged(false);
                }
                break;
            case 27:
                if (new Random().nextInt(100) < AdConfig.config.getRandomRatio().intValue()) {
                    interstitialAd.showAd();
                    nativeExpressAd.onVisibilityChanged(false);
                } else {
                    nativeExpressAd.showAd();
                    interstitialAd.load(false);
                }

                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Acts only when ToastHelper.enabled actually changes. Disabling posts hideCurrentBanner to
     * the main looper, so the banner is closed on the UI thread even when this is called from
     * another thread. Enabling sets firstRequest, so the next refresh fires at once.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (ToastHelper.enabled != enabled) {
            ToastHelper.enabled = enabled;
            if (!enabled) {
                new Handler(Looper.getMainLooper()).postDelayed(this::hideCurrentBanner, 0L);
            } else {
                firstRequest = true;
            }
        }
    }

    /**
     * Always returns true. The process is killed only if the game center exit callback calls
     * exitGame.
     */
    @Override
    public boolean onExit(Activity activity) {
        GameCenterSDK.getInstance().onExit(activity, new GameExitCallback() {
            @Override
            public void exitGame() {
                Process.killProcess(Process.myPid());
            }
        });
        return true;
    }

    /**
     * WebView.setDataDirectorySuffix must be called before any WebView is created in the process,
     * so it runs right after the base config and before Ads.init.
     */
    @Override
    public void initConfig(Application application) {
        super.initConfig(application);
        setWebViewDataSuffix();
        Ads.init(getInstance(), MessageDispatcher.getInstance());
    }

    @Override
    public void destroyAds(Activity activity) {
        super.destroyAds(activity);
    }

    /**
     * Each call counts one tick while refresh is enabled. Message 6 is posted once the elapsed
     * ticks times TICK_MS reach the interval in milliseconds, and lastRefreshCount then moves up
     * to the current tick. getRefreshIntervalMs is called on every tick, so a pending firstRequest
     * is used up on the very next call.
     */
    @Override
    public void refreshAds() {
        if (HTMonitor.isRefreshEnabled()) {
            HTMonitor.refreshTicks++;
            if ((HTMonitor.refreshTicks - lastRefreshCount) * TICK_MS >= getRefreshIntervalMs()) {
                Logger.logInfo("MsgConst.MSG_REFRESH_BANNER");
                lastRefreshCount = HTMonitor.refreshTicks;
                MessageDispatcher.getInstance().sendEmptyDelayed(6, 0L);
            }
            // The banner timing above also runs in review mode and while an ad is showing; only
            // the timed insert below is skipped in those cases.
            if (AdConfig.isReviewing()) {
                return;
            }
            if (HTMonitor.showingAdCount.get() > 0) {
                return;
            }
            // A scene config that has key "0" hands timed inserts to Ads.triggerScene, and the
            // counter below is then not advanced.
            if (AdConfig.config.getSceneConfig() != null && AdConfig.config.getSceneConfig().has("0")) {
                Ads.triggerScene("0");
            } else if (HTMonitor.isTimingInsertEnabled()) {
                HTMonitor.timingInsertCount++;
                Logger.log(TAG, "getRewardTimingInsert:" + AdConfig.config.getRewardTimingInsert());

                // Every Nth timed insert uses the reward insert scene: with N = 3, counts 3, 6 and
                // 9 use it and all others use the default scene. An N of 0 or less always uses the
                // default and also avoids a modulo by zero.
                if (AdConfig.config.getRewardTimingInsert() > 0 && HTMonitor.timingInsertCount > 0 && HTMonitor.timingInsertCount % AdConfig.config.getRewardTimingInsert() == 0) {
                    insertAd.showAd(AdConfig.config.getRewardInsertScene());
                } else {
                    insertAd.showAd(AdConfig.config.getDefaultInsertScene());
                }
            }
        }
    }

    @Override
    public LifecycleTracker.SessionCallback createStateProvider() {
        // Session callback that offers a splash for each activity it is given.
        return activity -> AdController.this.showSplashIfNeeded(activity);
    }

    @Override
    public LifecycleTracker.ActivityListener createConfigProvider() {
        // Forwards each activity lifecycle event to the matching ad method; onCreated is the point
        // where startAdSession builds the ad holders.
        return new LifecycleTracker.ActivityListener(){

            @Override
            public void onCreated(Activity activity) {
                startAdSession(activity);
            }

            @Override
            public void onPaused(Activity activity) {
                pauseAds(activity);
            }

            @Override
            public void onStopped(Activity activity) {
                notifyAdStop(activity);
            }

            @Override
            public void onResumed(Activity activity) {
                resumeAds(activity);
            }

            @Override
            public void onStarted(Activity activity) {
                notifyAdStart(activity);
            }

            @Override
            public void onDestroyed(Activity activity) {
                destroyAds(activity);
            }
        };
    }

    /**
     * Rebuilds every ad holder for the given activity and replaces those made for an earlier
     * activity, so callbacks always act on the newest set. AdConfig.config must already be loaded,
     * because every ad ID is read from it here.
     */
    @Override
    public void startAdSession(final Activity activity) {
        super.startAdSession(activity);
        rewardVideoAd = new RewardVideoAdHolder(activity, AdConfig.config.getRewardVideoId(), new RewardVideoCallbacks(){

            @Override
            public void onRewardVideoLoadFail() {
                super.onRewardVideoLoadFail();
                if (AdConfig.isReviewing()) {
                    return;
                }
                handleFailure(FailReason.RewardFailed);
            }

            @Override
            public void onRewardedAdClosed() {
                super.onRewardedAdClosed();
                if (AdConfig.isReviewing()) {
                    return;
                }
                if (HTMonitor.showingAdCount.get() > 0) {
                    return;
                }
                if (HTMonitor.currentTrigger == 9) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> interstitialAd.showAd(), DELAY_MS);
                } else if (HTMonitor.currentTrigger == 14) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> nativeExpressAd.showAd(), DELAY_MS);
                } else if (HTMonitor.currentTrigger == 15) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> fullVideoAd.showAd(), DELAY_MS);
                } else if (HTMonitor.currentTrigger == 18) {
                    new Handler(Looper.getMainLooper()).postDelayed(AdController.this::tryShowInterstitialOrNativeExpress, DELAY_MS);
                } else if (HTMonitor.currentTrigger == 17) {
                    new Handler(Looper.getMainLooper()).postDelayed(AdController.this::tryShowRandomAdPair, DELAY_MS);
                } else if (HTMonitor.currentTrigger == 23) {
                    new Handler(Looper.getMainLooper()).postDelayed(AdController.this::tryShowInterstitialOrNativeExpress, DELAY_MS);
                } else {
                    // rewardVideoAd is this reward holder itself. The close message goes out when there
                    // is no scene config or the holder already has another ad ready, and only when
                    // the close ad type is non-zero.
                    if (AdConfig.config.getSceneConfig() == null || rewardVideoAd.isEnabled()) {
                        if (AdConfig.config.getRewardCloseAdType() != 0) {
                            // Message 27 carries the configured close ad type in its data under
                            // "adType" and is sent after the same DELAY_MS pause.
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("adType", AdConfig.config.getRewardCloseAdType());
                            message.setData(bundle);

                            message.what = 27;
                            MessageDispatcher.getInstance().sendMessageDelayed(message, DELAY_MS);
                        }
                    }
                }
            }
        });
        // When the full video closes, triggers 2, 13, 16, 18, 20, 24 and 25 chain a follow-up;
        // every other trigger, such as 1, ends here.
        fullVideoAd = new InterstitialAdController(AdDefinitions.AdType.FULL_VIDEO, activity, AdConfig.config.getFullVideoId(), new FullVideoCallbacks(){

            @Override
            public void onInterstitialFullClosed() {
                super.onInterstitialFullClosed();
                if (AdConfig.isReviewing()) {
                    return;
                }
                if (HTMonitor.showingAdCount.get() > 0) {
                    return;
                }
                if (HTMonitor.currentTrigger == 2) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> interstitialAd.showAd(), DELAY_MS);
                } else if (HTMonitor.currentTrigger == 13) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> nativeExpressAd.showAd(), DELAY_MS);
                } else if (HTMonitor.currentTrigger == 16) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> rewardVideoAd.onShowChanged(true), DELAY_MS);
                } else if (HTMonitor.currentTrigger == 18 || HTMonitor.currentTrigger == 24 || HTMonitor.currentTrigger == 25) {
                    new Handler(Looper.getMainLooper()).postDelayed(AdController.this::tryShowInterstitialOrNativeExpress, DELAY_MS);
                } else if (HTMonitor.currentTrigger == 20) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> interstitialAd.showAd(), DELAY_MS);
                }
            }

            @Override
            public void onInterstitialLoadError() {
                if (AdConfig.isReviewing()) {
                    return;
                }
                handleFailure(FailReason.FullVideoFailed);
            }
        });
        // Same controller class as fullVideoAd, built with the INSERT type and the interstitial
        // ID, so only the ad ID and callbacks differ.
        interstitialAd = new InterstitialAdController(AdDefinitions.AdType.INSERT, activity, AdConfig.config.getInterstitialId(),
                new FullVideoCallbacks() {

                    @Override
                    public void onInterstitialLoadError() {
                        if (AdConfig.isReviewing()) {
                            return;
                        }
                        handleFailure(FailReason.InterstitialFailed);
                    }

                    @Override
                    public void onInterstitialFullClosed() {
                        super.onInterstitialFullClosed();
                        if (AdConfig.isReviewing()) {
                            return;
                        }
                        if (HTMonitor.showingAdCount.get() > 0) {
                            return;
                        }
                        // Both 19 and 20 follow with the native express ad. For trigger 20 this is
                        // the third ad: full video, then the interstitial shown by fullVideoAd's
                        // close callback, then this one, because neither step resets the trigger.
                        if (HTMonitor.currentTrigger == 19) {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> nativeExpressAd.showAd(), DELAY_MS);
                        } else if (HTMonitor.currentTrigger == 20) {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> nativeExpressAd.showAd(), DELAY_MS);
                        } else if (HTMonitor.currentTrigger == 17) {
                            new Handler(Looper.getMainLooper()).postDelayed(AdController.this::tryShowRandomAdPair, DELAY_MS);
                        } else if (HTMonitor.currentTrigger == 26 || HTMonitor.currentTrigger == 27) {
                            new Handler(Looper.getMainLooper()).postDelayed(AdController.this::tryShowNativeExpressAd, DELAY_MS);
                        }
                    }
                });
        nativeExpressAd = new NativeExpressAdController(activity, AdConfig.config.getNativeExpressId(),
                new NativeAdCallbacks() {

                    @Override
                    public void onNativeAdShow() {
                        super.onNativeAdShow();
                        // Only for trigger 22 with a positive delay, message 39 is posted that
                        // many seconds later, so 1.5 gives 1500 ms. This check runs even in review
                        // mode.
                        if (HTMonitor.currentTrigger == 22 && AdConfig.config.getNativeShowDelay() != null && AdConfig.config.getNativeShowDelay() > 0.0) {
                            MessageDispatcher.getInstance().sendEmptyDelayed(39, (long) (AdConfig.config.getNativeShowDelay() * 1000.0));
                        }
                    }

                    @Override
                    public void onNativeAdClose() {
                        super.onNativeAdClose();
                        if (AdConfig.isReviewing()) {
                            return;
                        }
                        if (HTMonitor.showingAdCount.get() > 0) {
                            return;
                        }

                        // Trigger 21 always follows with the interstitial. Triggers 23 to 27 use
                        // tryShowInterstitial, so the follow ratio decides whether anything shows.
                        if (HTMonitor.currentTrigger == 21) {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> interstitialAd.showAd(), DELAY_MS);
                        } else if (HTMonitor.currentTrigger == 23 || HTMonitor.currentTrigger == 25 || HTMonitor.currentTrigger == 26 || HTMonitor.currentTrigger == 27 || HTMonitor.currentTrigger == 24) {
                            new Handler(Looper.getMainLooper()).postDelayed(AdController.this::tryShowInterstitial, DELAY_MS);
                        }
                    }
                });
        // All four banner listeners follow one pattern. A failure sets firstRequest so the next
        // refresh fires on the next tick, a load appends the type to bannerQueue, and a close
        // increments ToastHelper.closeCount. When ready, a banner hides whichever other banner is
        // up and records itself in currentBanner.
        bannerAd = new BannerAdController(activity, new AdEventListener() {
            @Override
            public void onAdFailed() {
                firstRequest = true;
            }

            @Override
            public void onAdLoaded() {
                AdController.this.bannerQueue.add(BannerType.Banner);
            }

            @Override
            public void onAdClose() {
                ToastHelper.closeCount++;
            }

            @Override
            public void onAdReady() {
                // A type that reports ready again while already current is not hidden, so a banner
                // never closes itself.
                BannerType shownType = currentBanner;
                BannerType bannerType = BannerType.Banner;
                if (shownType != bannerType) {
                    AdController.this.hideCurrentBanner();
                    currentBanner = bannerType;
                }
            }
        });
        expressBanner = new ExpressBannerAd(activity, AdConfig.config.getExpressBannerId(), new AdEventListener() {
            @Override
            public void onAdFailed() {
                firstRequest = true;
            }

            @Override
            public void onAdLoaded() {
                AdController.this.bannerQueue.add(BannerType.ExpressBanner);
            }

            @Override
            public void onAdClose() {
                ToastHelper.closeCount++;
            }

            @Override
            public void onAdReady() {
                BannerType shownType = currentBanner;
                BannerType bannerType = BannerType.ExpressBanner;
                if (shownType != bannerType) {
                    AdController.this.hideCurrentBanner();
                    currentBanner = bannerType;
                }
            }
        });
        nativeBanner1 = new NativeBannerAd(activity, AdConfig.config.getNativeBanner1Id(), new AdEventListener() {
            @Override
            public void onAdFailed() {
                firstRequest = true;
            }

            @Override
            public void onAdLoaded() {
                AdController.this.bannerQueue.add(BannerType.NativeBanner1);
            }

            @Override
            public void onAdClose() {
                ToastHelper.closeCount++;
            }

            @Override
            public void onAdReady() {
                BannerType shownType = currentBanner;
                BannerType bannerType = BannerType.NativeBanner1;
                if (shownType != bannerType) {
                    AdController.this.hideCurrentBanner();
                    currentBanner = bannerType;
                }
            }
        });
        nativeBanner2 = new NativeBannerAd(activity, AdConfig.config.getNativeBanner2Id(), new AdEventListener() {
            @Override
            public void onAdFailed() {
                firstRequest = true;
            }

            @Override
            public void onAdLoaded() {
                AdController.this.bannerQueue.add(BannerType.NativeBanner2);
            }

            @Override
            public void onAdClose() {
                ToastHelper.closeCount++;
            }

            @Override
            public void onAdReady() {
                BannerType shownType = currentBanner;
                BannerType bannerType = BannerType.NativeBanner2;
                if (shownType != bannerType) {
                    AdController.this.hideCurrentBanner();
                    currentBanner = bannerType;
                }
            }
        });
        // This holder uses the express banner ID.
        nativeAdHolder = new NativeAdHolder(activity, AdConfig.config.getExpressBannerId());
        dialogAd = new FloatingMenu(activity);
        insertAd = new GameAdBridge();
        noOpBannerAd = new NoOpBannerAd();
        AdTracker.getInstance().initOaid(noOpBannerAd);
        // markSdkInitialized runs before initGameCenter, so when skipGameCenterLogin is set
        // outside review mode the flag is already true and GameCenterSDK.init is skipped.
        markSdkInitialized();
        initGameCenter(activity);

        if (ChannelFilter.isNotGreenChannel()) {
            // canShowAds is evaluated here on the calling thread; only onSplashReady runs on the
            // new thread, with the result already fixed.
            boolean canShow = canShowAds();
            new Thread(() -> AdController.this.onSplashReady(canShow)).start();
        }
    }

    @Override
    public void notifyAdStart(final Activity activity) {
        super.notifyAdStart(activity);
    }

    /**
     * Closes or releases the banner recorded in currentBanner and always leaves it NONE; when it
     * is already NONE nothing is closed.
     */
    public void hideCurrentBanner() {
        switch (currentBanner) {
            case Banner:
                bannerAd.close();
                break;
            case ExpressBanner:
                expressBanner.close();
                break;
            case NativeBanner1:
                ((NativeBannerAd) nativeBanner1).release();
                // falls through: the second native banner is released as well
            case NativeBanner2:
                ((NativeBannerAd) nativeBanner2).release();
                break;
            default:
                break;
        }
        currentBanner = BannerType.NONE;
    }

    /**
     * The first call after firstRequest is set returns 1 and clears the flag. Otherwise the
     * seconds come from the banner at bannerIndex, from the Banner interval in review mode, or
     * default to 30 when the queue is empty, and a configured 0 also becomes 30. For example, a
     * NativeBanner1 interval of 20 returns 20000.
     */
    public final int getRefreshIntervalMs() {
        if (firstRequest) {
            firstRequest = false;
            return 1;
        }
        int seconds = 30;
        if (AdConfig.isReviewing()) {
            seconds = AdConfig.config.getBannerInterval();
        } else if (bannerQueue.size() > 0) {
            switch (bannerQueue.get(bannerIndex)) {
                case Banner:
                    seconds = AdConfig.config.getBannerInterval();
                    break;

                case ExpressBanner:
                    seconds = AdConfig.config.getExpressBannerInterval();
                    break;

                case NativeBanner1:
                    seconds = AdConfig.config.getNativeBanner1Interval();
                    break;

                case NativeBanner2:
                    seconds = AdConfig.config.getNativeBanner2Interval();
                    break;

                default:
                    break;
            }
        }
        return (seconds != 0 ? seconds : 30) * 1000;
    }

    /**
     * Chooses the fallback ad in handleFailure.
     */
    public enum FailReason {
        InterstitialFailed,
        FullVideoFailed,
        RewardFailed
    }

    /**
     * NONE only marks an empty currentBanner; no listener here adds it to bannerQueue.
     */
    public enum BannerType {
        Banner,
        ExpressBanner,
        NativeBanner1,
        NativeBanner2,
        NONE
    }

    public void initMobAd(Context context, final IInitListener iInitListener) {
        // Debug is off, and the custom controller's alist answers true unless review mode is on.
        InitParams initParams = new InitParams.Builder().setDebug(false).setMobCustomController(new MobCustomController() {
            @Override
            public boolean alist() {
                return !AdConfig.isReviewing();
            }
        }).build();
        MobAdManager.getInstance().init(context.getApplicationContext(), AdConfig.config.getMobAdAppId(), initParams, iInitListener);
    }

    /**
     * The answer depends on review mode alone; the trigger value does not change it.
     */
    public boolean isAdEnabled(Integer trigger) {
        return !AdConfig.isReviewing();
    }

    public final void initGameCenter(final Activity activity) {
        // The static flag means repeated activity creation calls GameCenterSDK.init only once.
        if (!gameCenterInitialized) {
            Logger.log(TAG, "oppoSDKLogin");
            GameCenterSDK.init(AdConfig.config.getGameAppSecret(), activity);
            gameCenterInitialized = true;
        }
    }

    public final void setWebViewDataSuffix() {
        // setDataDirectorySuffix and Application.getProcessName both exist only from API 28. The
        // suffix gives each process its own WebView data directory when the app runs in more than
        // one process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WebView.setDataDirectorySuffix(Application.getProcessName());
        }
    }

    /**
     * Nothing shows while ToastHelper.shouldShow is false. In review mode only the standard banner
     * refreshes, whatever the queue holds.
     */
    public void showBanner() {
        if (!ToastHelper.shouldShow()) {
            return;
        }
        if (AdConfig.isReviewing()) {
            Logger.log(TAG, "showBannerTask");
            bannerAd.refresh();
            return;
        }
        if (bannerQueue.size() == 0) {
            return;
        }

        // The index advances before each show and wraps at the end. With three queued banners it
        // goes 1, 2, 0, 1, so the first banner shown is the second one queued unless only one is
        // queued.
        if (bannerIndex + 1 >= bannerQueue.size()) {
            bannerIndex = 0;
        } else {
            bannerIndex++;
        }
        BannerType bannerType = bannerQueue.get(bannerIndex);
        switch (bannerType) {
            case Banner:
                bannerAd.refresh();
                break;
            case ExpressBanner:
                // The express banner is not shown directly; it is flagged to appear once its ad is
                // ready.
                expressBanner.setShowWhenReady(true);
                break;
            case NativeBanner1:
                nativeBanner1.show();
                break;
            case NativeBanner2:
                nativeBanner2.show();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the native express ad when a 0 to 99 draw falls below getFollowAdRatio, so 60 shows it
     * about 60% of the time. The trigger is cleared either way so no later close callback chains
     * again.
     */
    public final void tryShowNativeExpressAd() {
        if (new Random().nextInt(100) < AdConfig.config.getFollowAdRatio().intValue()) {
            nativeExpressAd.showAd();
        }
        HTMonitor.currentTrigger = 0;
    }

    /**
     * Two independent draws: the follow ratio decides whether anything shows, then the insert
     * ratio picks between the two, e.g. 50 and 40 give 20% interstitialAd, 30% nativeExpressAd and 50%
     * nothing.
     */
    public final void tryShowInterstitialOrNativeExpress() {
        if (new Random().nextInt(100) < AdConfig.config.getFollowAdRatio().intValue()) {
            if (new Random().nextInt(100) < AdConfig.config.getInsertRatio().intValue()) {
                interstitialAd.showAd();
            } else {
                nativeExpressAd.showAd();
            }
        }
        HTMonitor.currentTrigger = 0;
    }

    /**
     * The counter covers every failure reason, not only rewards. Every third failure, whatever the
     * reason, shows nativeExpressAd instead of the fallback for that reason and restarts the count.
     */
    public final void handleFailure(FailReason failReason) {
        rewardFailCount++;
        // The count is checked after the increment, so the first two failures get the fallback for
        // their reason and the third gets the native express ad.
        if (rewardFailCount == 3) {
            rewardFailCount = 0;
            nativeExpressAd.showAd();
            return;
        }
        // The fallbacks form a cycle: a reward failure goes to full video, full video to
        // interstitial, and interstitial back to reward. If each fallback also fails and reports
        // it, the shared count of three ends the cycle with the native express ad.
        switch (failReason) {
            case RewardFailed:
                fullVideoAd.showAd();
                break;
            case FullVideoFailed:
                interstitialAd.showAd();
                break;
            case InterstitialFailed:
                rewardVideoAd.onShowChanged(true);
                break;
            default:
                break;
        }
    }

    public final void markSdkInitialized() {
        // Only outside review mode, and only with skipGameCenterLogin set, does this pre-mark the
        // game center as initialized; it never sets the flag back to false.
        if (!AdConfig.isReviewing()) {
            if (AdConfig.skipGameCenterLogin) {
                gameCenterInitialized = true;
            }
        }
    }

    /**
     * Same follow-ratio draw as tryShowNativeExpressAd, showing the interstitial instead, and the
     * trigger is cleared either way.
     */
    public final void tryShowInterstitial() {
        if (new Random().nextInt(100) < AdConfig.config.getFollowAdRatio().intValue()) {
            interstitialAd.showAd();
        }
        HTMonitor.currentTrigger = 0;
    }

    /**
     * Only scenes "4", "6" and "9" show an ad here, chosen one in three between nativeExpressAd,
     * interstitialAd and fullVideoAd. Any other scene, an empty scene, or an ad still active shows
     * nothing and leaves currentTrigger unchanged.
     */
    public void showReviewingRandomAd() {
        Logger.log(TAG, "showReviewingRandomAd");
        // Checked before the scene is read, so a second ad is never opened over one that is still
        // showing.
        if (HTMonitor.showingAdCount.get() > 0) {
            return;
        }
        String currScene = Ads.getCurrScene();
        if (TextUtils.isEmpty(currScene)) {
            return;
        }
        if (currScene.equals("4") || currScene.equals("6") || currScene.equals("9")) {
            int nextInt = new Random().nextInt(3);
            if (nextInt == 0) {
                nativeExpressAd.showAd();
            } else if (nextInt == 1) {
                interstitialAd.showAd();
            } else {
                fullVideoAd.showAd();
            }
            HTMonitor.currentTrigger = 0;
        }
    }

    /**
     * Same two draws and outcome split as tryShowInterstitialOrNativeExpress.
     */
    public final void tryShowRandomAdPair() {
        if (new Random().nextInt(100) < AdConfig.config.getFollowAdRatio().intValue()) {
            if (new Random().nextInt(100) < AdConfig.config.getInsertRatio().intValue()) {
                interstitialAd.showAd();
            } else {
                nativeExpressAd.showAd();
            }
        }
        // Cleared even when the draw shows nothing, so a later close does not chain again.
        HTMonitor.currentTrigger = 0;
    }
}
