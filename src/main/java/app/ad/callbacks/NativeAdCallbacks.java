/*
 * Native ad callbacks: the two placeholder methods do nothing, while close, show and click each
 * only write a debug log under TAG.
 */
package app.ad.callbacks;

import app.ad.config.Logger;

public class NativeAdCallbacks {

    public final static String TAG = "HT_AD_" + NativeAdCallbacks.class.getSimpleName();

    public void onNativeAdPlaceholder() {
    }

    public void onNativeAdPlaceholderAlt() {
    }

    public void onNativeAdClose() {
        Logger.d(TAG, "onNativeAdClose");
    }

    public void onNativeAdShow() {
        Logger.d(TAG, "onNativeAdShow");
    }

    public void onNativeAdClick() {
        Logger.d(TAG, "onNativeAdClick");
    }
}
