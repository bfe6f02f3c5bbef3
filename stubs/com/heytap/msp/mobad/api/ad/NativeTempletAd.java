/* Stand-in for the MobAd ad SDK (a service not rebuilt here): just what this app calls. */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;

import java.util.ArrayList;
import java.util.List;

public class NativeTempletAd {
    private final Activity activity;
    private final String posId;
    private final INativeTempletAdListener listener;
    private boolean destroyed;

    public NativeTempletAd(Activity activity, String posId, NativeAdSize size, INativeTempletAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.post(() -> {
            if (destroyed) {
                return;
            }
            if (StandIn.noFill(posId)) {
                listener.onAdFailed(new NativeAdError(StandIn.CODE_NO_FILL, "no ad for " + posId));
                return;
            }
            List<INativeTempletAdView> views = new ArrayList<>();
            views.add(new TempletView());
            listener.onAdSuccess(views);
        });
    }

    public void destroyAd() {
        destroyed = true;
    }

    private class TempletView implements INativeTempletAdView {
        private final View view = StandIn.placeholder(activity, "广告 模板信息流", 0xFF2E7D32, "关闭",
                () -> listener.onAdClick(this), () -> listener.onAdClose(this));

        @Override
        public View getAdView() {
            return view;
        }

        @Override
        public void render() {
            // Nothing is rendered beyond the placeholder: in this stub, render always reports
            // success and then show, on the main thread.
            StandIn.post(() -> {
                listener.onRenderSuccess(this);
                listener.onAdShow(this);
            });
        }

        @Override
        public void destroy() {
        }

        @Override
        public int getECPM() {
            // Always 0 in this stub, unlike the SDK, which reports the ad's eCPM.
            return 0;
        }
    }
}
