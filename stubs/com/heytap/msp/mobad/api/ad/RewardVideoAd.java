/* Stand-in for the MobAd ad SDK (a service not rebuilt here): just what this app calls. */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

/** The video "plays" for {@link StandIn#PLAY_MS}; watched to the end, it rewards. */
public class RewardVideoAd {
    private final Activity activity;
    private final String posId;
    private final IRewardVideoAdListener listener;
    private boolean ready;
    private boolean destroyed;
    private Dialog dialog;
    private long startTime;

    public RewardVideoAd(Activity activity, String posId, IRewardVideoAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        StandIn.post(() -> {
            if (destroyed) {
                return;
            }
            if (StandIn.noFill(posId)) {
                listener.onAdFailed(StandIn.CODE_NO_FILL, "no ad for " + posId);
                return;
            }
            ready = true;
            listener.onAdSuccess();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        startTime = SystemClock.uptimeMillis();
        dialog = StandIn.fullScreen(activity, StandIn.placeholder(activity, "激励视频", 0xFFE65100, "关闭",
                () -> listener.onAdClick(playedSeconds()), () -> {
                    dialog.dismiss();
                    listener.onVideoPlayClose(playedSeconds());
                }));
        listener.onVideoPlayStart();
        // No video plays here: after PLAY_MS, completion and reward fire only if the dialog is
        // still showing, so closing early gives no reward.
        StandIn.postDelayed(() -> {
            if (dialog.isShowing()) {
                listener.onVideoPlayComplete();
                listener.onReward();
            }
        }, StandIn.PLAY_MS);
    }

    private long playedSeconds() {
        return (SystemClock.uptimeMillis() - startTime) / 1000;
    }

    public void destroyAd() {
        destroyed = true;
        ready = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public int getECPM() {
        // Always 0 in this stub, unlike the SDK, which reports the loaded ad's eCPM.
        return 0;
    }
}
