/*
 * Wraps the SDK's RewardVideoAd for one place id. It loads the ad, shows it on request and turns
 * listener events into game callbacks, AdsListener results and HTMonitor state. The constructor
 * builds the listener only for a non-empty place id, and that is what enables the holder.
 * onShowChanged is the entry point: it records completed, then either shows a ready ad or calls
 * loadAd(true), whose showPending flag makes onAdSuccess show the ad as soon as it arrives. A
 * reward is granted through onReward or through a tracking report result, and onVideoPlayClose
 * settles it and preloads the next ad.
 */
package ad.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.ya.Ads;
import com.ht.adsdk.ya.AdsListener;

import app.ads.track.TrackLoader;

import app.ads.toast.ToastHelper;

import ad.config.AdDefinitions;

import ad.view.AdView;

import app.ad.callbacks.RewardVideoCallbacks;

import app.tracking.AdTracker;

import app.model.EcpmInfo;

import app.ad.config.Logger;
import app.ad.config.ChannelFilter;

import app.message.MessageDispatcher;

import ad.core.LifecycleTracker;

/**
 * 视频激励广告.
 *
 */
public class RewardVideoAdHolder implements AdView {
    private static final String TAG = "HT_AD_" + RewardVideoAdHolder.class.getSimpleName();
    private Activity activity;
    private RewardVideoAd rewardAd;

    /**
     * True only after a listener was built for a non-empty place id; destroy resets it, and while
     * it is false, loading, showing and isRewarded all stop early.
     */
    private boolean enabled;
    /**
     * Blocks overlapping loadAd calls; cleared by both the success and the failure callback.
     */
    private boolean loading;
    /**
     * Set only by onShowChanged from its argument; decides whether AdsListener receives a success
     * or failure result at all.
     */
    private boolean completed;
    private boolean rewarded;

    private RewardVideoCallbacks callback;
    private IRewardVideoAdListener listener;
    /**
     * Last code returned by the show report; onAdClick and reportTrackEvent read it, and it is
     * null until the first report answers.
     */
    private String resultCode;
    /**
     * Written by every loadAd call before its guard, so a loadAd(true) made during an in-flight
     * load turns that load into an auto-show.
     */
    private boolean showPending;
    private String placeId;//广告位id

    public RewardVideoAdHolder(Activity activity, String placeId, RewardVideoCallbacks callback) {
        this.activity = activity;
        this.placeId = placeId;
        this.callback = callback;
        this.initListener();
    }

    private void initListener() {
        if (TextUtils.isEmpty(placeId)) {
            this.enabled = false;
        } else {
            listener = new IRewardVideoAdListener() {
                @Override
                public void onAdFailed(String msg) {
                }

                @Override
                public void onAdSuccess() {
                    // Example: onShowChanged(true) with no ready ad calls loadAd(true), and this
                    // success then shows the ad immediately.
                    loading = false;
                    Logger.log(TAG, "请求视频广告成功." + showPending);
                    if (showPending) {
                        showPending = false;
                        Logger.log(TAG, "补充show.");
                        rewardAd.showAd();
                    }
                }

                @Override
                public void onAdFailed(int i, String msg) {
                    // A failed load releases the ad. A pending show is reported to the callback,
                    // and to AdsListener as a failure only when completed is set.
                    loading = false;
                    Logger.log(TAG, "请求视频广告失败. msg=" + msg + "," + "code" + i);
                    ToastHelper.showErrorToast(activity, i, "激励视频");
                    releaseAd();
                    if (showPending) {
                        showPending = false;
                        if (completed) {
                            AdsListener.showRewardVideoFailure(Ads.rewardArgs);//展示失败结果返回
                        }
                        callback.onRewardVideoLoadFail();
                    }
                    AdTracker.getInstance().reportAdFailed(activity, "REWARD_VIDEO", "LoadFailed code=" + i + ", msg=" + msg);
                }

                @Override
                public void onVideoPlayClose(long playedTime) {
                    Logger.log(TAG, "rewardAd onAdClosed");
                    releaseAd();
                    // Pairs with the increment in onVideoPlayStart, so the showing count returns
                    // to its value from before this playback.
                    HTMonitor.showingAdCount.getAndDecrement();
                    HTMonitor.lastAdCloseTime = System.currentTimeMillis();
                    HTMonitor.setAdShowing(false);
                    // If completed is set, a close reports success when rewarded and failure
                    // otherwise; if completed is clear, AdsListener hears nothing either way.
                    if (rewarded) {
                        if (completed) {
                            AdsListener.showRewardVideoComplete(Ads.rewardArgs);
                        }
                    } else if (completed) {
                        AdsListener.showRewardVideoFailure(Ads.rewardArgs);
                    }
                    callback.onRewardedAdClosed();
                    // 预加载下一个广告
                    loadAd(false);
                }

                @Override
                public void onVideoPlayComplete() {
                    Logger.log(TAG, "视频广告播放完成.");
                }

                @Override
                public void onVideoPlayError(String msg) {
                    // A play error ends the showing state without a reward, reports failure when
                    // completed and tells the callback the reward was handled.
                    rewarded = false;
                    Logger.log(TAG, "视频播放错误，错误信息=" + msg);
                    releaseAd();
                    HTMonitor.rewardWaiting = false;
                    rewarded = false;
                    if (completed) {
                        AdsListener.showRewardVideoFailure(Ads.rewardArgs);
                    }
                    callback.onRewardHandled();
                    HTMonitor.setAdShowing(false);
                    AdTracker.getInstance().reportAdFailed(activity, "REWARD_VIDEO", "onVideoPlayError  msg=" + msg);

                }

                @Override
                public void onVideoPlayStart() {
                    Logger.log(TAG, "视频开始播放.");
                    Toast.makeText(activity, "点击按钮安装完成领取奖励", Toast.LENGTH_SHORT).show();
                    // Playback start resets rewarded, so this playback pays out only through
                    // onReward or a report result of 0.
                    HTMonitor.showingAdCount.getAndIncrement();
                    HTMonitor.rewardWaiting = false;
                    rewarded = false;
                    callback.onRewardedAdShow();
                    HTMonitor.setAdShowing(true);
                    // The report callback stores the code. Only 0 proceeds: with completed and
                    // rewardOnServerResult set it grants the reward, and it posts message 43 after
                    // a configured delay when not completed or already rewarded, recording
                    // lastDropTime.
                    if (rewardAd != null) {
                        //媒体获取ECPM 时机
                        AdTracker.getInstance().reportAdShow(activity, AdDefinitions.AdType.REWARD_VIDEO, placeId,
                                new EcpmInfo(Double.valueOf(rewardAd.getECPM()), Double.valueOf(0.0), "", ""),
                                resultCode -> {
                                    RewardVideoAdHolder.this.resultCode = resultCode;
                                    // 上报结果为0时才处理奖励
                                    if (RewardVideoAdHolder.this.resultCode != null && RewardVideoAdHolder.this.resultCode.equals("0")) {
                                        if (completed && AdConfig.rewardOnServerResult) {
                                            rewarded = true;
                                        }
                                        if (!completed || rewarded) {
                                            HTMonitor.lastDropTime = System.currentTimeMillis();
                                            MessageDispatcher.getInstance().sendEmptyDelayed(43,
                                                    "3".equals(RewardVideoAdHolder.this.resultCode) ? AdConfig.clickDropDelay : AdConfig.dropDelay);
                                        }
                                    }
                                });
                    }
                }

                @Override
                public void onReward(Object... objects) {
                    Logger.log(TAG, "激励视频播放完成");
                    if (!rewarded) {
                        rewarded = true;
                    }

                }

                @Override
                public void onAdClick(long playedTime) {
                    Logger.log(TAG, "视频广告被点击，当前播放进度 = " + playedTime + " 秒");
                    callback.onRewardClick();
                    // A stored code of 4 becomes 3 and posts message 43 at once, so a second
                    // click, which now sees 3, does not post it again.
                    if ("4".equals(resultCode)) {
                        resultCode = "3";
                        MessageDispatcher.getInstance().sendEmptyDelayed(43, 0);
                    }
                }

                @Override
                public void onLandingPageOpen() {
                    Logger.log(TAG, "视频广告落地页打开.");
                }

                @Override
                public void onLandingPageClose() {
                    Logger.log(TAG, "视频广告落地页关闭.");
                }
            };
            this.enabled = true;
        }
    }

    @Override
    public void loadAd(boolean autoShow) {
        this.showPending = autoShow;
        if (!enabled || loading) {
            return;
        }
        loading = true;
        // Each load creates a fresh RewardVideoAd bound to the shared listener; the listener's
        // callbacks act on whatever rewardAd currently references.
        rewardAd = new RewardVideoAd(activity, placeId, listener);  //监听
        RewardVideoAdParams params = new RewardVideoAdParams.Builder()
                .setFetchTimeout(3000)//广告数据获取超时时长（单位毫秒）
                .build();

        rewardAd.loadAd(params);
    }

    @Override
    public void reportTrackEvent() {
        // Reports against the activity LifecycleTracker sees as current, not the held one, passing
        // the last stored code, which may be null.
        TrackLoader.getInstance().reportEvent(LifecycleTracker.getCurrentActivity(), AdDefinitions.AdType.REWARD_VIDEO, resultCode);
    }

    @Override
    public boolean isEnabled() {
        if (!enabled) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isRewarded() {
        if (!enabled) {
            return false;
        }
        return rewarded;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void onShowChanged(boolean showed) {
        // Recorded before the enabled check, so even a disabled holder keeps the latest value.
        completed = showed;
        if (!enabled) {
            return;
        }
        // When ChannelFilter.isNotGreenChannel() is false, no ad is loaded or shown; a show
        // request reports completion straight to AdsListener.
        if (!ChannelFilter.isNotGreenChannel()) {
            if (showed) {
                AdsListener.showRewardVideoComplete(Ads.rewardArgs);
            }
            return;
        }
        // When showed is false and suppressAutoShow does not apply, the path below still calls
        // loadAd(true) or showAd, so the ad appears without the loading tip.
        if (!showed && AdConfig.suppressAutoShow()) {
            return;
        }
        // When nothing is loaded or it is not ready, the tip shows only for a requested show, and
        // the load shows the ad when it succeeds.
        if (rewardAd == null || !rewardAd.isReady()) {
            if (showed) {
                showLoadingTip();
            }
            loadAd(true);
        } else {
            rewardAd.showAd();
        }
    }

    @Override
    public void showLoadingTip() {
        Toast.makeText(activity, "广告加载中，请稍后", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setCallback(RewardVideoCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void destroy() {
        // The activity is cleared even on a disabled holder, before the early return.
        activity = null;
        if (!enabled) {
            return;
        }
        if (rewardAd != null) {
            rewardAd.destroyAd();
        }
        // A follow-up due after its screen closed finds it disabled and shows nothing.
        enabled = false;
    }
    public void releaseAd() {
        // Called after a load failure, a play error and a close; it leaves rewardAd and every flag
        // as they are.
        if (rewardAd != null) {
            rewardAd.destroyAd();
        }
    }

}
