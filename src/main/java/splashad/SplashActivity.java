/*
 * Shows a splash ad and then opens the game screen named in the settings. initViews looks up the
 * container in whatever content view is set, and loadSplashAd hands splashLayout to the ad. For
 * the ad to get a container, a content view holding com_ht_adsdk_splash_container must be set and
 * initViews must run before loadSplashAd. A failure or a dismissal leads to finishSplash; a show
 * or a click only logs.
 */
package splashad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.ht.adsdk.core.R;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.AppConfig;

import app.ad.config.Logger;

/**
 * A splash screen: it shows the splash ad in splashLayout and, when the ad ends or fails, opens
 * the game's screen.
 */
public class SplashActivity extends Activity {
    public static final String TAG = "HT_AD_SplashActivity";
    /**
     * Null until initViews runs.
     */
    public ViewGroup splashLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initViews() {
        splashLayout = findViewById(R.id.com_ht_adsdk_splash_container);
    }

    public void loadSplashAd() {
        // The ad unit id comes from AdConfig, which AppConfig.initWithCallback fills, so the
        // settings must have loaded first.
        new SplashAd(this, AdConfig.config.getSplashId(), new ISplashAdListener() {
            @Override
            public void onAdShow() {
                Logger.d(TAG, "splash show");
            }

            @Override
            public void onAdClick() {
                Logger.d(TAG, "splash click");
            }

            @Override
            public void onAdFailed(int code, String msg) {
                Logger.d(TAG, "splash failed, code=" + code + ", msg=" + msg);
                // A failed ad still moves the player on, so the game opens even with no fill.
                finishSplash();
            }

            @Override
            public void onAdDismissed() {
                finishSplash();
            }
        }, splashLayout);
    }

    public void finishSplash() {
        // setClassName with a Context resolves the class name inside this app's package. The
        // splash then finishes, so going back does not return to it.
        startActivity(new Intent().setClassName(this, AppConfig.gameActivity));
        finish();
    }
}
