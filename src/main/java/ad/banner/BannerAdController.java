/*
 * Shows a banner ad from the platform SDK inside a FrameLayout, which it adds to the Activity's
 * decor view and places by the configured side, vertical edge and offset. The constructor runs
 * initAdLoader, which sets enabled only when a banner ad id exists and banners are switched on;
 * when disabled, load, refresh and close return at once. A single listener is shared by every
 * BannerAd created: it shows the container on ready, tears the ad down through closeBanner on
 * click, close or failure, and on show reports eCPM and stores the returned result code. load
 * rebuilds the BannerAd after closeBanner nulls it, and refresh only loads while isReady is false.
 */
package ad.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.AdPosition;

import ad.component.BannerAdComponent;

import ad.config.AdDefinitions;

import ad.controller.AdController;

import app.ad.config.AdSizeUtil;

import app.ad.config.Logger;

import app.ad.listener.AdEventListener;

import app.ads.toast.ToastHelper;

import app.ads.track.TrackLoader;

import app.model.EcpmInfo;

import app.tracking.AdTracker;

import app.message.MessageDispatcher;

import splashad.ResourceIds;

public class BannerAdController implements BannerAdComponent {
    public static final String TAG = "HT_AD_" + BannerAdController.class.getSimpleName();

    public final int type = 1;

    public Activity activity;
    public AdEventListener callback;

    /**
     * Null after closeBanner; load then builds a fresh one wired to the shared adListener.
     */
    public BannerAd bannerAd;
    public FrameLayout container;
    public IBannerAdListener adListener;
    public int failCount = 0;
    /**
     * Result code returned by the show report; null until the first report answers, and passed
     * unchanged to reportTrackEvent.
     */
    public String resultCode;
    /**
     * Set in onAdReady and cleared by closeBanner.
     */
    public boolean isReady;
    public boolean enabled;

    public BannerAdController(Activity activity, AdEventListener callback) {
        this.activity = activity;
        this.callback = callback;
        init();
    }

    @Override
    public boolean init() {
        initAdLoader();
        return enabled;
    }

    @Override
    public void load() {
        if (!enabled)
            return;
        Logger.d(TAG, "loadBannerAd");
        // After closeBanner the ad and its view are gone, so a new BannerAd is built and its view
        // put into the emptied container, which stays hidden until onAdReady shows it.
        if (bannerAd == null) {
            container.removeAllViews();
            bannerAd = new BannerAd(activity, AdConfig.config.getBannerAdId());
            bannerAd.setAdListener(adListener);
            View adView = bannerAd.getAdView();
            container.addView(adView);
            container.setVisibility(View.GONE);
        }
        bannerAd.loadAd();
    }

    @Override
    public void refresh() {
        if (!enabled)
            return;
        Logger.d(TAG, "refreshBanner" + isReady);
        // A banner that is already showing is left alone; in any other state this calls load.
        if (!isReady) {
            load();
        }
    }
    
    @Override
    public void reportTrackEvent() {
        TrackLoader.getInstance().reportEvent(activity, AdDefinitions.AdType.BANNER, resultCode);
    }

    @Override
    public void close() {
        if (!enabled)
            return;
        closeBanner();
    }

    @Override
    public void destroy() {
        // The activity reference is dropped before the enabled check, so a disabled controller
        // also releases it.
        activity = null;
        if (!enabled)
            return;
        if (bannerAd != null) {
            bannerAd.destroyAd();
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public final void closeBanner() {
        Logger.d(TAG, "close");
        // Hiding the container, removing the view and destroying the ad leaves bannerAd null so
        // the next load recreates it, and resetting isReady lets refresh load again.
        container.setVisibility(View.GONE);
        if (bannerAd != null) {
            container.removeAllViews();
            bannerAd.destroyAd();
            bannerAd = null;
        }
        isReady = false;
    }

    /**
     * 获取Activity的根View (DecorView)
     *
     * @param activity Activity
     * @return 根View
     */
    public final ViewGroup getRootView(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    public final void initAdLoader() {
        Logger.d(TAG, "initAdLoader");
        // An empty ad id or a disabled banner switch leaves enabled false, so no container or
        // listener is created.
        if (TextUtils.isEmpty(AdConfig.config.getBannerAdId()) || !AdConfig.config.isBannerEnabled()) {
            enabled = false;
            return;
        }
        // Inflated with no parent, so placement comes only from the layout params built below.
        container = (FrameLayout) LayoutInflater.from(activity).inflate(ResourceIds.LayoutRes.com_ht_adsdk_layout_banner, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        String horizontal = AdConfig.config.getBannerHorizontal();
        Integer horizontalOffset = AdConfig.config.getBannerOffset();
        int horizontalGravity;
        // The offset is halved and converted from dp: LEFT with offset 20 gives a 10dp left
        // margin, RIGHT with 20 a 10dp right margin, and a zero or negative offset adds no margin
        // on either side.
        if (horizontal.equals(AdPosition.Horizontal.LEFT.name())) {
            horizontalGravity = Gravity.START;
            if (horizontalOffset > 0) {
                layoutParams.leftMargin = AdSizeUtil.dpToPx(activity, horizontalOffset / 2f);
            }
        } else if (horizontal.equals(AdPosition.Horizontal.RIGHT.name())) {
            horizontalGravity = Gravity.END;
            if (horizontalOffset > 0) {
                layoutParams.rightMargin = AdSizeUtil.dpToPx(activity, horizontalOffset / 2f);
            }
        } else {
            // Any other side value centres the banner; a positive offset becomes a left margin,
            // while zero or negative uses half the absolute value as a right margin, so -20 gives
            // 10dp and 0 gives 0dp.
            horizontalGravity = Gravity.CENTER_HORIZONTAL;
            if (horizontalOffset > 0) {
                layoutParams.leftMargin = AdSizeUtil.dpToPx(activity, horizontalOffset / 2f);
            }else {
                layoutParams.rightMargin = AdSizeUtil.dpToPx(activity, Math.abs(horizontalOffset.floatValue())/2f);
            }
        }
        // Only the TOP name puts the banner at the top; any other vertical value puts it at the
        // bottom.
        layoutParams.gravity = horizontalGravity | (AdConfig.config.getBannerVertical().equals(AdPosition.Vertical.TOP.name()) ? Gravity.TOP : Gravity.BOTTOM);
        // Inserted at the child index reported by the native express ad, which fixes where the
        // banner sits among the decor view's children.
        getRootView(activity).addView(container, AdController.getInstance().nativeExpressAd.getChildIndex(), layoutParams);
        adListener = new IBannerAdListener() {
            @Override
            public void onAdReady() {
                callback.onAdReady();
                Logger.d(TAG, "banner load success.");
                // The container stays GONE from creation until the ad is ready.
                container.setVisibility(View.VISIBLE);//显示展示的View
                if (bannerAd.getAdView()!=null){
                    Logger.d(TAG, "AAAAAAAAAA");
                }
                isReady = true;
            }

            @Override
            public void onAdClick() {
                Logger.d(TAG, "banner click");
                // A click tears the banner down and leaves isReady false, so the next refresh
                // loads a new one.
                closeBanner();
            }

            @Override
            public void onAdFailed(final int code, final String msg) {
                Logger.d(TAG, "onAdLoadFailed, code=" + code + ", msg=" + msg);
                ToastHelper.showErrorToast(activity, code,"banner");
                callback.onAdFailed();
                // Closing after a failure nulls the ad, so a later load or refresh starts from a
                // fresh BannerAd.
                closeBanner();
                AdTracker.getInstance().reportAdFailed(activity, "BANNER", "LoadFailed code=" + code + ", msg=" + msg);
            }

            @Override
            public void onAdShow() {
                Logger.d(TAG, "banner show");
                // bannerAd can already be null here if closeBanner has run; the report carries the
                // ad's eCPM with the other EcpmInfo values zero or empty, and its result code
                // comes back to onResultCode.
                if (bannerAd != null) {
                    AdTracker.getInstance().reportAdShow(activity, AdDefinitions.AdType.BANNER, AdConfig.config.getBannerAdId(), new EcpmInfo(Double.valueOf(bannerAd.getECPM()),0.0,"",""), code -> onResultCode(code));
                }
            }

            @Override
            public void onAdClose() {
                callback.onAdClose();
                Logger.d(TAG, "banner onAdClose");
                failCount++;
                closeBanner();
            }

            @Override
            public void onAdFailed(String msg) {

            }

            private void onResultCode(String code) {
                resultCode = code;
                // 结果码非0时记录时间并延迟发送刷新消息
                if (resultCode != null && !resultCode.equals("0")) {
                    // A non-null code other than "0" records the retry time and posts empty
                    // message 44, delayed by bannerRetryDelayOnCode3 for code "3" and by
                    // bannerRetryDelay for any other code.
                    HTMonitor.bannerRetryTime = System.currentTimeMillis();
                    MessageDispatcher.getInstance().sendEmptyDelayed(44, "3".equals(resultCode) ? AdConfig.bannerRetryDelayOnCode3 : AdConfig.bannerRetryDelay);
                }
            }
        };
        // The first BannerAd is built here so the hidden container already holds an ad view;
        // onAdLoaded fires at setup, before any loadAd call.
        bannerAd = new BannerAd(activity, AdConfig.config.getBannerAdId());
        bannerAd.setAdListener(adListener);
        View adView = bannerAd.getAdView();
        container.addView(adView);
        container.setVisibility(View.GONE);
        enabled = true;
        callback.onAdLoaded();
    }

}
