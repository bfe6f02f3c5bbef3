/*
 * Shows a HeyTap native advance ad as a banner laid over the activity's window. The constructor
 * runs start, which builds the load and close listeners, computes two sets of frame layout params
 * from AdConfig.config and marks the component loaded. show then asks the SDK for an ad through
 * loadNativeAd. When the load listener receives data, it clears any previous banner and calls
 * renderBanner, which adds the banner layout to the decor view and binds the data, click views,
 * compliance info and, for video creatives, a media view. release tears all of this down and is
 * reached from close, click, error and destroy.
 */
package ad.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.AdPosition;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import ad.controller.AdController;

import app.ads.toast.ToastHelper;

import ad.config.AdDefinitions;

import ad.banner.AdComponent;

import app.tracking.AdTracker;

import app.model.EcpmInfo;

import app.ad.config.Logger;
import app.ad.config.AdSizeUtil;

import app.ad.listener.AdEventListener;

import app.ad.nativead.NativeAdViewFactory;
import app.ad.nativead.ComplianceBinder;
import app.ad.nativead.NativeAdConfig;

import splashad.ResourceIds;

/**
 * Native banner from a HeyTap NativeAdvanceAd, attached straight to the activity's decor view.
 * Placement and size come from the global AdConfig.config.
 */
public class NativeBannerAd implements AdComponent {
    /**
     * Ad slot id passed to every NativeAdvanceAd. When it is empty, start returns before setting
     * anything up, so loaded stays false and show does nothing.
     */
    public String placementId;
    /**
     * The SDK request object. loadNativeAd replaces it on each call and release destroys it.
     */
    public NativeAdvanceAd nativeAd;
    /**
     * First element of the latest successful load. The interaction listener null-checks it because
     * release may have cleared it first.
     */
    public INativeAdvanceData nativeAdData;
    public INativeAdvanceLoadListener loadListener;
    public NativeAdViewFactory.CloseListener closeListener;
    /**
     * Root of the inflated banner layout, attached to the decor view; adContainer sits inside it.
     */
    public View bannerView;
    public NativeAdvanceContainer adContainer;
    public Activity activity;
    /**
     * Set true at the end of start. release, show and loadNativeAd do nothing while it is false.
     */
    public boolean loaded;
    public static final String TAG = "HT_AD_"+ NativeBannerAd.class.getSimpleName();
    /**
     * Layout params used for creative type 3; frameParamsAlt serves every other creative type.
     * Each is built once in start from its own set of config values.
     */
    public FrameLayout.LayoutParams frameParams;
    public FrameLayout.LayoutParams frameParamsAlt;
    /**
     * Written by both initParams and initParamsAlt. Since start calls them in that order, the
     * values from the alt settings are the ones left.
     */
    public int adWidth;
    public int adHeight;
    /**
     * True unless the primary vertical alignment is TOP, and passed to
     * NativeAdViewFactory.createNativeView. Only initParams sets it, so the alt settings never
     * change it.
     */
    public boolean bottomAligned = false;
    public NativeAdConfig configHelper;
    public AdEventListener callback;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NativeBannerAd(Activity activity, String placementId, AdEventListener callback) {
        this.placementId = placementId;
        this.activity = activity;
        this.callback = callback;
        // start runs before configHelper exists. That works because configHelper is first read in
        // renderBanner, which runs only after an ad loads.
        start();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        configHelper = new NativeAdConfig(activity);
    }

    @Override
    public void destroy() {
        // Views and SDK objects are freed while activity is still set; the activity reference is
        // dropped last.
        if (loaded) {
            release();
        }
        activity = null;
    }

    /**
     * Order matters: the SDK ad and its data are freed first, then the container is emptied, then
     * the root view is detached. Every field is nulled, so a second call does nothing.
     */
    public void release() {
        // Before start completes nothing has been created, so there is nothing to free.
        if (!loaded) {
            return;
        }

        if (nativeAd != null) {
            nativeAd.destroyAd();
            nativeAd = null;
        }

        if (nativeAdData != null) {
            nativeAdData.release();
            nativeAdData = null;
        }

        // The factory's cached views are shared by every banner, so only the one showing them
        // releases them.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
            NativeAdViewFactory.releaseViews();
        }

        if (bannerView != null) {
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            bannerView = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public  void show(){
        // show does not reuse loaded data. Each call starts a fresh load, and the banner appears
        // later from onAdSuccess.
        if(loaded){
            loadNativeAd();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    public final ViewGroup getDecorView(Activity activity) {
        // The decor view is the window's top-level frame, so the banner sits above the activity's
        // content and is placed with FrameLayout params.
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    public final void initParams() {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        String horizontalAlignment = AdConfig.config.getHorizontalAlign();
        Integer margin = AdConfig.config.getHorizontalMargin();
        String verticalAlignment = AdConfig.config.getVerticalAlign();
        Boolean fullWidth = AdConfig.config.isFullWidth();
        Double bannerWi = AdConfig.config.getWidth();
        Double bannerHeight = AdConfig.config.getHeight();

        // Full-width mode takes the shorter screen side, so in landscape the banner is as wide as
        // the screen is tall.
        if (fullWidth) {
            //走全屏模式
            adWidth = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
        } else {
            // 走设置尺寸模式
            adWidth = AdSizeUtil.dpToPx(activity, bannerWi.floatValue() / 2.0F);
        }

        // Height keeps the configured aspect ratio. With width 640 and height 100 the ratio is
        // 6.4, so an adWidth of 960 gives adHeight 150 after truncation.
        adHeight = (int) (adWidth / (bannerWi / bannerHeight));
        // Only the width is fixed; the height is WRAP_CONTENT, so adHeight does not size the
        // frame.
        frameParams = new FrameLayout.LayoutParams(adWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        int gravityH = Gravity.CENTER_HORIZONTAL;
        if (horizontalAlignment.equals(AdPosition.Horizontal.LEFT.name())) {
            gravityH = Gravity.START;
            if (margin > 0) {
                // Margins are halved before conversion, just like the configured width: a margin
                // of 20 becomes dpToPx(10).
                frameParams.leftMargin = AdSizeUtil.dpToPx(activity, margin / 2f);
            }
        } else if (horizontalAlignment.equals(AdPosition.Horizontal.RIGHT.name())) {
            gravityH = Gravity.END;
            if (margin > 0) {
                frameParams.rightMargin = AdSizeUtil.dpToPx(activity, margin / 2f);
            }
        } else {
            // 兼容、默认处理 正：左 负：右
            if (margin > 0) {
                frameParams.leftMargin = AdSizeUtil.dpToPx(activity,margin/2f); // Adjust for horizontal centering
            } else {
                // Gravity stays centred here. A margin of -30 sets rightMargin to dpToPx(15), and
                // a margin of 0 also lands in this branch, giving a zero right margin.
                frameParams.rightMargin = AdSizeUtil.dpToPx(activity,Math.abs(margin.floatValue())/2f); // Adjust for horizontal centering
            }
        }

        int gravityV = Gravity.BOTTOM;
        if (verticalAlignment.equals(AdPosition.Vertical.TOP.name())) {
            gravityV = Gravity.TOP;
        }
        // Any value other than TOP, including unknown strings, counts as bottom aligned, matching
        // the BOTTOM default of gravityV.
        bottomAligned = !verticalAlignment.equals(AdPosition.Vertical.TOP.name());
        frameParams.gravity = gravityH | gravityV;

    }
    /**
     * Mirrors initParams with the alt config getters and writes frameParamsAlt, but leaves
     * bottomAligned alone.
     */
    public final void initParamsAlt() {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        String horizontalAlignment = AdConfig.config.getAltHorizontalAlign();
        Integer margin = AdConfig.config.getAltHorizontalMargin();
        String verticalAlignment = AdConfig.config.getAltVerticalAlign();
        Boolean fullWidth = AdConfig.config.isAltFullWidth();
        Double bannerWi = AdConfig.config.getAltWidth();
        Double bannerHeight = AdConfig.config.getAltHeight();

        if (fullWidth) {
            //走全屏模式
            adWidth = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
        } else {
            // 走设置尺寸模式
            adWidth = AdSizeUtil.dpToPx(activity, bannerWi.floatValue() / 2.0F);
        }

        adHeight = (int) (adWidth / (bannerWi / bannerHeight));
        frameParamsAlt = new FrameLayout.LayoutParams(adWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        int gravityH = Gravity.CENTER_HORIZONTAL;
        if (horizontalAlignment.equals(AdPosition.Horizontal.LEFT.name())) {
            gravityH = Gravity.START;
            if (margin > 0) {
                frameParamsAlt.leftMargin = AdSizeUtil.dpToPx(activity, margin / 2f);
            }
        } else if (horizontalAlignment.equals(AdPosition.Horizontal.RIGHT.name())) {
            gravityH = Gravity.END;
            if (margin > 0) {
                frameParamsAlt.rightMargin = AdSizeUtil.dpToPx(activity, margin / 2f);
            }
        } else {
            // 兼容、默认处理 正：左 负：右
            if (margin > 0) {
                frameParamsAlt.leftMargin = AdSizeUtil.dpToPx(activity,margin/2f); // Adjust for horizontal centering
            } else {
                frameParamsAlt.rightMargin = AdSizeUtil.dpToPx(activity,Math.abs(margin.floatValue())/2f); // Adjust for horizontal centering
            }
        }

        int gravityV = Gravity.BOTTOM;
        if (verticalAlignment.equals(AdPosition.Vertical.TOP.name())) {
            gravityV = Gravity.TOP;
        }
        frameParamsAlt.gravity = gravityH | gravityV;

    }
    public final void loadNativeAd() {
        if(loaded){
            // Each call starts a fresh request that reports to the shared loadListener; the
            // previous request's ad is let go first.
            if (nativeAd != null) {
                nativeAd.destroyAd();
            }
            // The new request becomes nativeAd at once, and onAdSuccess saves and restores this
            // instance around release.
            nativeAd = new NativeAdvanceAd(activity, placementId, loadListener);
            nativeAd.loadAd();
        }
    }

    public final void start() {
        if (TextUtils.isEmpty(placementId)) {
            return;
        }

        // Created once and reused by every request that loadNativeAd makes.
        loadListener = new INativeAdvanceLoadListener() {
            @Override
            public void onAdSuccess(List<INativeAdvanceData> mList) {
                Logger.debug(TAG, "MobListener=> onAdSuccess");
                // A null or empty list is reported as a failure and leaves the current banner in
                // place.
                if (mList == null || mList.size() <= 0) {
                    callback.onAdFailed();
                    return;
                }
                callback.onAdReady();
                // Removes the previous banner before the new data replaces nativeAdData; the ad
                // that delivered the data is kept.
                NativeAdvanceAd loadedAd = nativeAd;
                nativeAd = null;
                release();
                nativeAd = loadedAd;

                // Only the first item is shown; any further items are ignored.
                nativeAdData = mList.get(0);
                if (nativeAdData != null) {
                    renderBanner();
                }
            }

            @Override
            public void onAdFailed(int code, String msg) {
                // On failure a toast is shown, the callback is told, and the failure is logged and
                // reported; any previous banner stays up.
                ToastHelper.showErrorToast(activity, code, "自渲染信息流");
                callback.onAdFailed();
                Logger.debug(TAG, "MobListener=> onAdFailed ret =" + code + ",msg =" + msg);
                AdTracker.getInstance().reportAdFailed(activity,"NATIVE_BANNER", "Load code="+code+", msg="+msg);
            }
        };

        closeListener = new NativeAdViewFactory.CloseListener() {
            @Override
            public void onClose() {
                // The banner is torn down before the callback runs, so the callback sees no banner
                // attached.
                release();
                callback.onAdClose();
                Logger.debug(TAG, "mICloseListener onClose");
            }
        };

        // Both param sets must exist before any render, because renderBanner picks between them by
        // creative type.
        initParams();//初始化参数
        initParamsAlt();
        loaded = true;
        // Here onAdLoaded means the component is ready to request ads; onAdReady comes later from
        // onAdSuccess.
        callback.onAdLoaded();
    }

    public final void renderBanner() {
        // Missing or invalid data is skipped without any callback.
        if (nativeAdData == null || !nativeAdData.isAdValid()) {
            return;
        }

        // Inflated with no parent, so its layout params come from the addView call below.
        bannerView = LayoutInflater.from(activity).inflate(ResourceIds.LayoutRes.com_ht_adsdk_layout_native_advance, null);
        adContainer = bannerView.findViewById(ResourceIds.IdRes.com_ht_adsdk_native_banner_container);
        adContainer.setVisibility(View.GONE);

        // The insertion index comes from AdController's nativeExpressAd and sets where the banner
        // falls among the decor view's children.
        getDecorView(activity).addView(bannerView, AdController.getInstance().nativeExpressAd.getChildIndex(),
                nativeAdData.getCreativeType() == 3 ? frameParams : frameParamsAlt);

        adContainer.removeAllViews();
        adContainer.setVisibility(View.VISIBLE);

        View contentView = NativeAdViewFactory.createNativeView(activity, adContainer, nativeAdData, closeListener, bottomAligned);
        // When the factory builds no view, the banner is torn down and show starts a new load,
        // since loaded is still true.
        if (contentView == null) {
            Logger.debug(TAG, "null view");
            release();
            this.show();
            return;
        }
        adContainer.addView(contentView);

        contentView.setVisibility(View.VISIBLE);
        // Clicks and SDK errors both remove the banner; only a show is reported, with its ECPM.
        nativeAdData.setInteractListener(new INativeAdvanceInteractListener() {
            @Override
            public void onShow() {
                Logger.debug(TAG, "MobListener=> onAdShow");
                if (nativeAdData != null) {
                    AdTracker.getInstance().reportAdShow(activity, AdDefinitions.AdType.NATIVE_ZXR, placementId, new EcpmInfo(Double.valueOf(nativeAdData.getECPM()),0d,"",""), null);
                }
            }

            @Override
            public void onClick() {
                release();
                Logger.debug(TAG, "MobListener=> onClick");
            }

            @Override
            public void onError(int code, String msg) {
                AdTracker.getInstance().reportAdFailed(activity, "NATIVE_BANNER", "onError code="+code+", msg="+msg);
                release();
            }
        });

        // interaction_rl is bound as the click area and native_ads_view as the creative area; both
        // are looked up in bannerView.
        List<View> clickViewList = new ArrayList<>();
        View clickView = bannerView.findViewById(ResourceIds.IdRes.interaction_rl);
        clickViewList.add(clickView);

        List<View> creativeViewList = new ArrayList<>();
        View creativeView = bannerView.findViewById(ResourceIds.IdRes.native_ads_view);
        creativeViewList.add(creativeView);

        // Binding uses the button config from NativeAdConfig, and compliance info is attached to
        // the same container afterwards.
        nativeAdData.bindToView(activity, adContainer, configHelper.toButtonConfigMap(), clickViewList, creativeViewList);

        ComplianceBinder.bindCompliance(activity, nativeAdData, adContainer);

        // Video types 13 and 16 get a media view bound into video_container.
        if (nativeAdData.getCreativeType() == 13 || nativeAdData.getCreativeType() == 16) {
            MediaView mediaView = contentView.findViewById(ResourceIds.IdRes.video_container);
            nativeAdData.bindMediaView(contentView.getContext(), mediaView, new INativeAdvanceMediaListener() {
                @Override
                public void onVideoPlayStart() {
                    Logger.debug(TAG, "MobListener=> onVideoPlayStart");
                }

                @Override
                public void onVideoPlayComplete() {
                    Logger.debug(TAG, "MobListener=> onVideoPlayComplete");
                }

                @Override
                public void onVideoPlayError(int code, String msg) {
                    // Video errors are logged and reported but, unlike onError above, leave the
                    // banner up.
                    Logger.debug(TAG, "MobListener=> onVideoPlayError :code = " + code + ",msg = " + msg);
                    AdTracker.getInstance().reportAdFailed(activity, "NATIVE_BANNER", "PlayError code="+code+", msg="+msg);
                }

            });
        }
    }

}
