/*
 * Wraps one template banner from the ad SDK's NativeTempletAd and floats it over the Activity's
 * window. The constructor reads the banner settings from AdConfig, works out the pixel size,
 * gravity and margins, and builds the SDK object with a listener. setShowWhenReady then starts a
 * load, and a successful load stores the first returned view and shows it if a show was requested.
 * showAd inflates a container with the ad view and a close button and attaches it to the decor
 * view. closeContainer undoes that and destroys the ad view; the close button, close, destroy and
 * most listener events call it.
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
import android.widget.ImageView;

import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.AdPosition;

import java.util.List;

import ad.config.AdDefinitions;

import adapi.ExpressBanner;

import app.tracking.AdTracker;

import app.model.EcpmInfo;

import app.ad.config.Logger;
import app.ad.config.AdSizeUtil;

import app.ad.listener.AdEventListener;

import splashad.ResourceIds;

public class ExpressBannerAd implements ExpressBanner {



    public static final String TAG = "HT_AD_" + ExpressBannerAd.class.getSimpleName();
    public Activity activity;

    /**
     * True once initAd has built the SDK object; hasAd, setShowWhenReady, getContainerIndex and
     * destroy all check it first.
     */
    public boolean loaded;
    public String placementId;

    /**
     * Gets onAdLoaded during construction, then onAdReady, onAdFailed and onAdClose from the SDK
     * listener.
     */
    public AdEventListener callback;

    public INativeTempletAdListener adListener;
    /**
     * The view from the latest successful load; onAdSuccess sets it and closeContainer destroys
     * and clears it, so it lives only until the banner is closed.
     */
    public INativeTempletAdView adView;

    public NativeTempletAd nativeAd;
    public NativeAdSize adSize;

    /**
     * The inflated wrapper holding the ad view and the close button; it is non-null only between
     * showAd and closeContainer.
     */
    public FrameLayout container;

    /**
     * Banner size in pixels, fixed in initAd.
     */
    public int width;
    public int height;
    /**
     * Size, gravity and margins of the container inside the decor view; initAd fixes them and
     * every showAd reuses them.
     */
    public FrameLayout.LayoutParams containerParams;
    public FrameLayout.LayoutParams tempParams;

    public int closeGravity;

    /**
     * Set by setShowWhenReady and read in onAdSuccess to decide whether a finished load goes
     * straight on screen.
     */
    public boolean showWhenReady = false;

    /**
     * All setup runs here, and initAd calls callback.onAdLoaded before the constructor returns, so
     * the callback must already be able to take calls.
     */
    public ExpressBannerAd(Activity activity, String placementId, AdEventListener callback) {
        this.activity = activity;
        this.placementId = placementId;
        this.callback = callback;

        initAd();
    }

    public final void initAd() {
        // With no placement id, nothing is built and loaded stays false, so loading and destroy do
        // nothing.
        if (TextUtils.isEmpty(placementId)) return;

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // The settings are read once, at construction, so later config changes do not move or
        // resize an existing banner.
        String newPosition=  AdConfig.config.getBannerHorizontalPosition();
        Integer horiMargin=  AdConfig.config.getBannerHorizontalMargin();

        String position = AdConfig.config.getBannerVerticalPosition();
        Boolean fullWidth = AdConfig.config.isBannerFullWidth();
        Double bannerWidth = AdConfig.config.getBannerWidth();
        Double bannerHeight = AdConfig.config.getBannerHeight();

        if(fullWidth) {
            // Full width takes the shorter screen side, so in landscape the banner spans the
            // screen height rather than its width.
            width = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
        }else{
            // The configured width is halved before the dp-to-px conversion.
            width = AdSizeUtil.dpToPx(activity, bannerWidth.floatValue()/ 2);
        }
        // Keeps the configured aspect ratio at the chosen pixel width; e.g. config 640x100 and
        // width 1080 gives 1080 / 6.4 = 168.75, truncated to 168.
        height = (int) (width / (bannerWidth / bannerHeight));

        containerParams = new FrameLayout.LayoutParams(width, height);

        int settingGravity;

        // LEFT and RIGHT map to START and END, with a margin only when the configured margin is
        // positive; e.g. margin 20 on a density-3 screen gives dpToPx(10) = 30 px.
        if (newPosition.equals(AdPosition.Horizontal.LEFT.name())) {
            settingGravity = Gravity.START;
            if(horiMargin.intValue() > 0){
                containerParams.leftMargin = AdSizeUtil.dpToPx(activity, horiMargin.floatValue() / 2);
            }
        } else if (newPosition.equals(AdPosition.Horizontal.RIGHT.name())) {
            settingGravity = Gravity.END;
            if(horiMargin.intValue() > 0) {
                containerParams.rightMargin = AdSizeUtil.dpToPx(activity, horiMargin.floatValue() / 2);
            }
        } else {
            // When centred, a positive margin becomes a left margin; zero or negative becomes a
            // right margin of the absolute value.
            if(horiMargin.intValue() > 0){
                containerParams.leftMargin = AdSizeUtil.dpToPx(activity, horiMargin.floatValue()/ 2 );
            }else{
                containerParams.rightMargin =  AdSizeUtil.dpToPx(activity, Math.abs(horiMargin.floatValue())/2 );
            }
            settingGravity = Gravity.CENTER_HORIZONTAL;
        }

        // Any vertical position other than TOP anchors the banner to the bottom.
        int verticalGravity = position.equals(AdPosition.Vertical.TOP.name()) ? Gravity.TOP : Gravity.BOTTOM;
        // The horizontal and vertical bits are ORed into one gravity, e.g. START | BOTTOM for a
        // left banner at the bottom.
        containerParams.gravity = settingGravity | verticalGravity;

        // The close button sits on the edge opposite to the banner's anchor
        closeGravity =  position.equals(AdPosition.Vertical.TOP.name()) ? Gravity.BOTTOM : Gravity.TOP;

        // SDK callbacks; a failure, a click, a close or a render failure each takes the banner off
        // screen through closeContainer.
        adListener = new INativeTempletAdListener() {
            @Override
            public void onAdSuccess(List<INativeTempletAdView> list) {

                Logger.d(TAG, "onAdSuccess size=" + (list != null? list.size():"null"));

                if(list !=null && list.size() >0) {
                    // Must run before adView is replaced, because closeContainer destroys whatever
                    // adView holds and would otherwise destroy the new view.
                    closeContainer();

                    callback.onAdReady();
                    adView = list.get(0);
                    // Without a pending show request, the ad is only stored until showAd is
                    // called.
                    if (showWhenReady) {
                        showAd();
                    }
                }else{
                    callback.onAdFailed();
                }

            }

            @Override
            public void onAdFailed( NativeAdError nativeAdError) {
                // The caller hears of the failure before cleanup and tracking run.
                callback.onAdFailed();
                Logger.d(TAG, "onAdFailed:code=" + nativeAdError.code + ",msg=" + nativeAdError.msg);
                closeContainer();
                AdTracker.getInstance().reportAdFailed(activity, "NATIVE_EXPRESS_Banner", "LoadFailed code=" + nativeAdError.code + ", msg=" + nativeAdError.msg);
            }


            @Override
            public void onAdClick(INativeTempletAdView iNativeTempletAdView) {
                Logger.d(TAG, "onAdClick");
                // A click closes the banner at once and reports the click to tracking with no eCPM
                // data.
                closeContainer();
                AdTracker.getInstance().reportAdClick(activity, AdDefinitions.AdType.NATIVE_BANNER, placementId, null);
            }

            @Override
            public void onAdClose(INativeTempletAdView iNativeTempletAdView) {
                Logger.d(TAG, "onAdClose");
                // onAdClose is the only event that tells the callback the banner went away; clicks
                // and failures close it silently.
                callback.onAdClose();
                closeContainer();
            }

            @Override
            public void onAdShow( INativeTempletAdView iNativeTempletAdView) {
                Logger.d(TAG, "onAdShow");
                //触发事件，广告真实展示
                if( adView!= null) {
                    // The impression is reported with the current adView's eCPM as a double, and
                    // zero and empty strings for the other EcpmInfo values.
                    AdTracker.getInstance().reportAdShow(activity, AdDefinitions.AdType.NATIVE_BANNER, placementId, new EcpmInfo((double) adView.getECPM(), 0D, "", ""), null);
                }

            }
            @Override
            public void onRenderSuccess( INativeTempletAdView iNativeTempletAdView) {
                Logger.d(TAG, "onRenderSuccess");
            }

            @Override
            public void onRenderFailed( NativeAdError nativeAdError, INativeTempletAdView iNativeTempletAdView) {
                // Render failures are reported under a different label from load failures, and
                // then the banner is removed.
                AdTracker.getInstance().reportAdFailed(activity, "NATIVE_EXPRESS", "onRenderFailed code=" + nativeAdError.code + ", msg=" + nativeAdError.msg);
                Logger.d(TAG, "onRenderFailed");
                closeContainer();
            }




        };

         // The SDK size turns the pixel width back into dp but passes the configured banner height
         // as is, not the computed pixel height; e.g. 1080 px at density 3 gives 360 dp.
         adSize = new NativeAdSize.Builder()
                 .setWidthInDp(AdSizeUtil.pxToDp(activity,width))
                 .setHeightInDp(bannerHeight.intValue())
                 .build();
        nativeAd = new NativeTempletAd(activity, placementId, adSize, adListener);
        // Marks only that the SDK object exists; no ad has been fetched yet, so hasAd also needs
        // a fetched ad view.
        loaded = true;
        // Fired here, inside the constructor, before any load has been requested.
        callback.onAdLoaded();
    }

    /**
     * Bound to the close button in showAd; the ad view is destroyed, so showing again needs a new
     * load through setShowWhenReady.
     */
    private void onCloseClicked(View view) {
        closeContainer();
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Works like the close button: the shown ad is removed and destroyed and no callback is fired.
     */
    @Override
    public void close() {
        closeContainer();
    }

    @Override
    public void showAd() {
        // A banner already on screen is not shown a second time.
        if (container != null && container.getParent() != null) return;

        // adView must already be set by onAdSuccess (hasAd tells); it is read here without a null
        // check.
        View view = adView.getAdView();

        if( view != null){
            // A fresh container is inflated on every show, because closeContainer drops the
            // previous one.
            container = (FrameLayout) LayoutInflater.from(activity).inflate(ResourceIds.LayoutRes.com_ht_adsdk_layout_native_banner_express, null);
            ViewGroup bannerViewContainer = container.findViewById(ResourceIds.IdRes.bannerview);
            ImageView closeIb = container.findViewById(ResourceIds.IdRes.close_iv);
            closeIb.setOnClickListener(this::onCloseClicked);

            // The close button keeps the layout's own params, and only the gravity is overwritten.
            FrameLayout.LayoutParams closeLp = (FrameLayout.LayoutParams) closeIb.getLayoutParams();

            // The close button sits on the end side, on the vertical edge opposite the banner's
            // anchor.
            closeLp.gravity = Gravity.END | closeGravity;
            closeIb.setLayoutParams(closeLp);

            // The ad view wraps its content and is pinned top-centre inside the bannerview slot.
            ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            FrameLayout.LayoutParams adViewParams = (FrameLayout.LayoutParams)lp;
            adViewParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

            // The decor view is made visible before the banner is attached to it.
            getDecorView(activity).setVisibility(View.VISIBLE);

            bannerViewContainer.addView(view,  adViewParams);

            ViewGroup rootView = getDecorView(activity);
            // Attaching to the decor view overlays the banner on the whole window; containerParams
            // carry its size, gravity and margins.
            rootView.addView(container,  containerParams);

            // Rendering happens only after the view is in the window hierarchy.
            adView.render();

            // The alpha is set on the ad view only, so the close button stays fully opaque.
            view.setAlpha(AdConfig.config.getBannerAlpha().floatValue());

            // Called after the ad view is added so the close button is drawn above it.
            closeIb.bringToFront();
        }

    }

    @Override
    public boolean hasAd() {
        if (!loaded) return false;
        return adView != null;
    }

    @Override
    public void setShowWhenReady(boolean isShowWhenReady) {
        // If a banner is already showing, a successful load closes it first in onAdSuccess, so
        // repeated calls replace the banner.
        this.showWhenReady = isShowWhenReady;
        // Each call with a built ad object starts a new load; the result arrives in onAdSuccess or
        // onAdFailed.
        if (!loaded) return;
        nativeAd.loadAd();
    }

    @Override
    public int getContainerIndex() {
        // Returns -1 when nothing has been shown or the banner has been detached.
        if (loaded && container != null) {
            ViewParent containerParent = container.getParent();
            if (containerParent == null) return -1;

            // This is the position among the decor view's children; children with a higher index
            // draw above those with a lower one.
            return ((ViewGroup) containerParent).indexOfChild(container);
        }

        return -1;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        // Does nothing when initialisation was skipped.
        if (!loaded) return;

        // A banner on screen is taken off the window with its ad view.
        closeContainer();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (nativeAd != null) {
            // The SDK object is released after the view.
            nativeAd.destroyAd();
        }

        // Dropping activity releases the reference to the Activity once the banner is done with
        // it.
        activity = null;
    }

    /**
     * Every step checks for null, so repeated calls after the first do nothing.
     */
    public final void closeContainer() {
        Logger.d(TAG, "closeContainer");
        // The container is detached from its parent first, then its children are cleared.
        if (container != null && container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }

        if (container != null){
            container.removeAllViews();
            container = null;
        }

        // Destroying adView here means every close ends the fetched ad, and hasAd stays false
        // until the next successful load.
        if(adView !=null){
            adView.destroy();
            adView = null;
        }
    }

    /**
     * The decor view is the window's top-level FrameLayout, which is why containerParams can be
     * FrameLayout params.
     */
    public final ViewGroup getDecorView(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    @Override
    public void reportTrackEvent() {

    }

    /**
     * Walks the tree depth-first and gives the group and every descendant the same alpha. Alpha
     * compounds down the tree when drawn, so 0.5 on both a parent and its child shows the child at
     * 0.25.
     */
    public final void setAlphaRecursive(ViewGroup group, float value) {
        // A null group is ignored.
        if (group == null) {
            return;
        }
        group.setAlpha(value);
        final int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = group.getChildAt(i);

            if (v instanceof ViewGroup) {
                setAlphaRecursive((ViewGroup) v, value);
            } else {
                v.setAlpha(value);
            }
        }
    }

}
