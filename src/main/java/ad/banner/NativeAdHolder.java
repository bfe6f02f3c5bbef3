/*
 * Holds a self-rendered native ad whose readiness depends on a place id and on
 * AdConfig.nativeStyle. The constructor runs loadView, which inflates the native layout into
 * adContainer and sets loaded only when the place id is non-empty and the style reports itself
 * available. A loaded holder then posts message 17 through MessageDispatcher with no delay.
 * isReady returns that flag, and pause and resume change state only once the holder is loaded.
 */
package ad.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ht.adsdk.core.config.AdConfig;

import ad.view.NativeAd;

import app.message.MessageDispatcher;

import splashad.ResourceIds;

//提供自渲染广告的样式.



public class NativeAdHolder implements NativeAd {
    private static final String TAG = "HT_AD_" + NativeAdHolder.class.getSimpleName();

    private Activity activity;

    private FrameLayout adContainer;
    /**
     * Starts true, so the holder counts as resumed until pause is called on a loaded instance.
     */
    private boolean resumed = true;
    private boolean loaded;

    private String placeId;

    public NativeAdHolder(Activity activity, String placeId) {
        this.activity = activity;
        this.placeId = placeId;
        loadView();
        if (loaded) {
            MessageDispatcher.getInstance().sendEmptyDelayed(17, 0);
        }
    }


    @Override
    public void show() {

    }

    @Override
    public void hideAd() {

    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public boolean isClicked() {
        return false;
    }
    private void release() {
    }


    private void clearViews() {
        adContainer.removeAllViews();
    }


    private void loadView() {
        // An empty or null place id, or an unavailable style, leaves loaded false and adContainer
        // null, so the constructor posts no message.
        if (TextUtils.isEmpty(placeId) || !AdConfig.nativeStyle.isAvailable()) {
            loaded = false;
        } else {
            adContainer = (FrameLayout) LayoutInflater.from(activity).inflate(ResourceIds.LayoutRes.com_ht_adsdk_layout_native, null);
            AdConfig.nativeStyle.getTitle();

            AdConfig.nativeStyle.getIcon();

            AdConfig.nativeStyle.getDescription();
            loaded = true;
        }
    }

    @Override
    public void pause() {
        // pause and resume return early on an unloaded holder, so resumed stays true there.
        if (!loaded) {
            return;
        }

        resumed = false;
    }

    @Override
    public void resume() {
        if (!loaded) {
            return;
        }

        resumed = true;
    }

    @Override
    public void destroy() {
        activity = null;
    }
}
