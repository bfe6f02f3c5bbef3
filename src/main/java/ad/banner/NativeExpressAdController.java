/*
 * Shows a template native ad from the mobad SDK as a banner laid over the activity's decor view.
 * The constructor turns AdConfig into placement layout params and creates the SDK ad with a
 * listener. onVisibilityChanged starts a load, and onAdSuccess keeps the first returned view and
 * calls showAd if the user can see the screen; showAd wraps that view in an inflated container,
 * attaches it and asks the SDK to render. The listener callbacks and public methods share the
 * ready, fetching, rendering and shown flags, and releaseViews resets views and flags after a
 * failure, close or click.
 */
package ad.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;
import com.ht.adsdk.core.R;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.AdPosition;
import com.ht.adsdk.core.config.HTMonitor;

import java.util.List;

import app.ads.toast.ToastHelper;

import ad.config.AdDefinitions;

import ad.components.NativeExpressAd;

import app.ad.callbacks.NativeAdCallbacks;

import app.tracking.AdTracker;

import app.model.EcpmInfo;

import app.ad.config.Logger;
import app.ad.config.AdSizeUtil;

import splashad.ResourceIds;

/**
 * 原生Banner广告控制器
 */
public class NativeExpressAdController implements NativeExpressAd {
    private static final String LOG_TAG = "HT_AD_" + NativeExpressAdController.class.getSimpleName();

    private Activity activity;
    private String adPositionId;
    private NativeAdCallbacks callback;

    /**
     * Holds the first view of the latest successful load; it is destroyed whenever it is replaced
     * or released, and while it is set no new load starts.
     */
    private INativeTempletAdView adView;
    private INativeTempletAdListener adListener;
    private NativeTempletAd nativeAd;
    private NativeAdSize adSize;
    private FrameLayout adContainer;
    /**
     * Computed once in initAd and reused each time showAd attaches the container to the decor
     * view.
     */
    private FrameLayout.LayoutParams layoutParams;

    /** 是否已初始化 */
    private boolean ready;

    /** 广告已加载，等待渲染 */
    private boolean rendering = false;

    /** 是否已显示 */
    private boolean shown = false;

    /** 是否正在请求广告 */
    private boolean fetching = false;

    /** 加载成功后是否立即展示 */
    private boolean userVisible = false;

    /**
     * 构造函数
     */
    public NativeExpressAdController(Activity activity, String adPositionId, NativeAdCallbacks callBack) {
        this.activity = activity;
        this.adPositionId = adPositionId;
        this.callback = callBack;

        initAd();
    }

    /**
     * 初始化广告
     */
    private void initAd() {
        // With no native express id configured, ready stays false, so no load starts and showAd
        // returns at once.
        if (TextUtils.isEmpty(AdConfig.config.getNativeExpressId())) {
            return;
        }

        AdSizeUtil.dpToPx(activity, 10.0F);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Math.min(dm.heightPixels, dm.widthPixels);

        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置广告位置
        String adPos = AdConfig.config.getNativeExpressPosition();
        Integer offset = AdConfig.config.getNativeExpressOffset();

        // An orientation value of 1 selects the portrait mapping; any other value uses the
        // landscape mapping below.
        boolean isPortrait = AdConfig.config.getOrientation().equals(1);

        // Portrait keeps the ad horizontally centred and pins it by the configured position, with
        // half the offset, in dp, as a margin. For example, TOP with offset 20 gives a topMargin
        // of 10 dp. A negative offset counts only in the centred case, where -20 gives a
        // bottomMargin of 10 dp.
        if (isPortrait) {
            int gravity = Gravity.CENTER_HORIZONTAL;
            if (adPos.equals(AdPosition.Vertical.TOP.name())) {
                gravity |= Gravity.TOP;
                if (offset > 0) layoutParams.topMargin = AdSizeUtil.dpToPx(activity, offset / 2f);
            } else if (adPos.equals(AdPosition.Vertical.BOTTOM.name())) {
                gravity |= Gravity.BOTTOM;
                if (offset > 0) layoutParams.bottomMargin = AdSizeUtil.dpToPx(activity, offset / 2f);
            } else {
                gravity |= Gravity.CENTER_VERTICAL;
                if (offset > 0) layoutParams.topMargin = AdSizeUtil.dpToPx(activity, offset / 2f);
                else if (offset < 0) layoutParams.bottomMargin = AdSizeUtil.dpToPx(activity, Math.abs(offset.floatValue()) / 2f);
            }
            layoutParams.gravity = gravity;
        } else {
            // Landscape maps TOP to START and BOTTOM to END, so the halved offset becomes a left
            // or right margin instead of a top or bottom one.
            int gravity = Gravity.CENTER_VERTICAL;
            if (adPos.equals(AdPosition.Vertical.TOP.name())) {
                gravity |= Gravity.START;
                if (offset > 0) layoutParams.leftMargin = AdSizeUtil.dpToPx(activity, offset / 2f);
            } else if (adPos.equals(AdPosition.Vertical.BOTTOM.name())) {
                gravity |= Gravity.END;
                if (offset > 0) layoutParams.rightMargin = AdSizeUtil.dpToPx(activity, offset / 2f);
            } else {
                gravity |= Gravity.CENTER_HORIZONTAL;
                if (offset > 0) layoutParams.leftMargin = AdSizeUtil.dpToPx(activity, offset / 2f);
                else if (offset < 0) layoutParams.rightMargin = AdSizeUtil.dpToPx(activity, Math.abs(offset.floatValue()) / 2f);
            }
            layoutParams.gravity = gravity;
        }

        // 创建广告监听器
        adListener = new INativeTempletAdListener() {
            @Override
            public void onAdClick(INativeTempletAdView view) {
                Logger.d(LOG_TAG, "onAdClick");
                // Releasing the views first lets onAdHidden count the ad off while shown is still
                // true.
                onAdHidden();
                callback.onNativeAdClick();

                // 上报广告点击
                AdTracker.getInstance().reportAdClick(activity, AdDefinitions.AdType.NATIVE_XXL, adPositionId, null);
            }

            @Override
            public void onAdShow(INativeTempletAdView view) {
                Logger.d(LOG_TAG, "onAdShow");
                // Setting shown is what later lets onAdHidden decrement the monitor count and
                // record the close time.
                shown = true;

                // 更新Monitor状态
                HTMonitor.showingAdCount.getAndIncrement();
                HTMonitor.setAdShowing(true);

                callback.onNativeAdShow();

                // 上报广告显示
                if (adView != null) {
                    // The check is needed because this callback can arrive after releaseViews has
                    // cleared adView. The SDK's eCPM is passed as the first EcpmInfo value.
                    AdTracker.getInstance().reportAdShow(activity,
                        AdDefinitions.AdType.NATIVE_XXL, adPositionId,
                        new EcpmInfo(Double.valueOf(adView.getECPM()), 0d, "", ""), null);
                }
            }

            @Override
            public void onAdClose(INativeTempletAdView view) {
                Logger.d(LOG_TAG, "onAdClose");
                onAdHidden();
                callback.onNativeAdClose();
            }

            @Override
            public void onAdFailed(NativeAdError nativeAdError) {
                // Clearing fetching lets the next onVisibilityChanged call request again.
                fetching = false;
                Logger.d(LOG_TAG, "onAdFailed:code=" + nativeAdError.code + ",msg=" + nativeAdError.msg);
                ToastHelper.showErrorToast(activity, nativeAdError.code, "\u6a21\u677f\u4fe1\u606f\u6d41");
                releaseViews();

                // 上报错误
                AdTracker.getInstance().reportAdFailed(activity, "NATIVE_EXPRESS",
                        "LoadFailed code=" + nativeAdError.code + ", msg=" + nativeAdError.msg);
            }

            @Override
            public void onAdSuccess(List<INativeTempletAdView> list) {
                Logger.d(LOG_TAG, "onAdSuccess size=" + (list != null ? list.size() : "null"));
                fetching = false;
                // For a null or empty list, only fetching is reset, so any held view and the
                // rendering flag stay as they were.
                if (list == null || list.size() <= 0) {
                    return;
                }

                // The previous view is destroyed before it is replaced, so at most one SDK view is
                // held.
                if (adView != null) {
                    adView.destroy();
                }
                adView = list.get(0);

                // rendering marks a loaded ad that is not yet attached. If the user cannot see the
                // screen, the ad waits until showAd is called.
                rendering = true;
                if (userVisible) showAd();
            }

            @Override
            public void onRenderSuccess(INativeTempletAdView view) {
                Logger.d(LOG_TAG, "onRenderSuccess");
            }

            @Override
            public void onRenderFailed(NativeAdError nativeAdError, INativeTempletAdView view) {
                // 上报错误
                AdTracker.getInstance().reportAdFailed(activity, "NATIVE_EXPRESS",
                        "onRenderFailed code=" + nativeAdError.code + ", msg=" + nativeAdError.msg);

                Logger.d(LOG_TAG, "onRenderFailed");
                // After a render failure the container and view are dropped, so the next
                // visibility change requests a fresh ad.
                releaseViews();
            }
        };

        adSize = new NativeAdSize.Builder().setWidthInDp(1080).setHeightInDp(1920).build();
        // This single SDK instance serves every later loadAd call.
        nativeAd = new NativeTempletAd(activity, adPositionId, adSize, adListener);

        // ready is set only after the SDK objects exist, so every method guarded by it can use
        // nativeAd.
        ready = true;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean isAvailable() {
        if (!ready) return false;
        return true;
    }

    @Override
    public int getChildIndex() {
        // Returns -1 when the controller is not initialised, nothing has been attached yet, or the
        // container has been detached. Otherwise it returns the container's index in its parent.
        if (!ready || adContainer == null) return -1;
        ViewParent parent = adContainer.getParent();
        if (parent == null) return -1;

        return ((ViewGroup)parent).indexOfChild(adContainer);
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {
        if (!ready) return;

        // The held view and the SDK ad are both torn down; any attached container is left where it
        // is.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if(nativeAd != null) {
            nativeAd.destroyAd();
        }

        // With its activity gone it shows nothing more: a follow-up due later finds it not ready.
        activity = null;
        ready = false;
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;

        // A load starts only when the controller is idle: no request in flight, no loaded ad
        // waiting and no view held. This runs even for false, but userVisible then stays false, so
        // onAdSuccess stores the ad without showing it.
        if (ready && !fetching && !rendering && adView == null) {
            fetching = true;
            nativeAd.loadAd();
        }
    }

    @Override
    public void showAd() {
        if (!ready) return;
        // Once the container is attached, further calls do nothing until it is released.
        if (adContainer != null && adContainer.getParent() != null) return;

        // With nothing loaded, showAd marks the user as viewing and requests a load; onAdSuccess
        // then calls showAd again.
        if (!rendering) {
            onVisibilityChanged(true);
            return;
        }

        final View adTemplateView = adView.getAdView();
        if (adTemplateView != null) {
            adContainer = (FrameLayout)LayoutInflater.from(activity).inflate(ResourceIds.LayoutRes.com_ht_adsdk_layout_native_express, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            // The decor view is forced visible before the container goes onto it.
            getDecorView(activity).setVisibility(View.VISIBLE);
            adContainer.addView(adTemplateView, lp);

            // The size is read in a posted runnable because width and height are only known after
            // layout and are zero before it.
            adTemplateView.post(new Runnable() {
                @Override
                public void run() {
                    int vw = adTemplateView.getWidth();
                    int vh = adTemplateView.getHeight();

                    Logger.d(LOG_TAG, " adView.getWidth()=" + vw + "he=" + vh);
                    // 特定尺寸加边框
                    if (vw == 1080 && vh == 894
                            || vw == 960 && vh == 252) {
                        adContainer.setBackgroundResource(R.drawable.com_ht_adsdk_bg_border_gradient);
                    }
                }
            });
            getDecorView(activity).addView(adContainer, layoutParams);

            // Rendering is asked for only after attaching; the SDK reports the result through
            // onRenderSuccess or onRenderFailed.
            adView.render();
        } else {
            // A loaded ad with no view is dropped, so the next visibility change requests again.
            releaseViews();
        }

        // Cleared in both branches so the same view is not attached twice. In the success branch
        // adView stays set, which also blocks a new load until release.
        rendering = false;
    }

    @Override
    public void onAdHidden() {
        // Only an ad that was shown is counted off, once: a close after a click finds it hidden.
        boolean wasShown = shown;
        releaseViews();
        if (!wasShown) return;

        // 更新Monitor状态
        HTMonitor.showingAdCount.getAndDecrement();
        // The close time is recorded only for an ad that was actually shown.
        HTMonitor.lastAdCloseTime = System.currentTimeMillis();
        HTMonitor.setAdShowing(false);
    }

    @Override
    public void reportTrackEvent() {

    }

    /**
     * Every step checks for null, so calling this again after the views are gone does nothing. A
     * loaded ad that was waiting goes too, so nothing is left to render.
     */
    private void releaseViews() {
        if (adContainer != null && adContainer.getParent() != null) {
            ((ViewGroup)adContainer.getParent()).removeView(adContainer);
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        shown = false;
        rendering = false;
    }

    /**
     * The window's decor view is cast to ViewGroup so it can serve as the container's parent.
     */
    private ViewGroup getDecorView(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }
}
