/*
 * Dispatches integer-coded ad commands onto the main thread and maps each code to one AdController
 * or Ads call. Callers post through the MessageScheduler methods, usually via the shared INSTANCE,
 * optionally with a delay. The main-looper Handler then calls handleMessage, which runs the
 * matching ad operation. Two codes read extra values from the message's Bundle.
 */
package app.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.ya.Ads;

import ad.controller.AdController;

import app.schedule.MessageScheduler;

public class MessageDispatcher implements MessageScheduler {

    /**
     * Created eagerly when the class loads, so its Handler exists before any message is sent.
     */
    public static final MessageDispatcher INSTANCE = new MessageDispatcher();

    public Handler handler;

    public MessageDispatcher() {
        // Binding to the main looper makes handleMessage run on the UI thread whatever thread
        // posted the message, which the ad views and Toast below need.
        handler = new Handler(Looper.getMainLooper(),this::handleMessage);
    }

    public static MessageDispatcher getInstance() {
        return INSTANCE;
    }

    @Override
    public void sendEmptyDelayed(int what, long delay) {
        // The delay is in milliseconds, and the empty message carries only its code.
        handler.sendEmptyMessageDelayed(what, delay);
    }

    @Override
    public void sendMessageDelayed(Message msg, long delay) {
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Returns true for every message, so the Handler's own handleMessage is never consulted, and
     * codes without a case are silently dropped.
     */
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 6 -> {
                //展示banner
                AdController.getInstance().showBanner();
            }
            case 17 -> {
                //隐藏banner
                AdController.getInstance().getNativeAdHolder().hideAd();
            }
            case 19 -> {
                //初始化广告sdk
                AdController.getInstance().initAd(AdConfig.Defaults.initParams());
            }
            case 27 -> {
                //展示信息流
                Ads.showComplexAd(msg.getData().getInt("adType"));
            }
            case 28 -> {
                //toast，广告提示
                Toast.makeText(AdController.getInstance().getApplication(), "触发场景: [" + msg.getData().getString("scene") +"]",Toast.LENGTH_SHORT).show();
            }
            case 29 -> {
                //插屏展示
                AdController.getInstance().getInterstitialAd().showAd();
            }
            case 30 -> {
                //ICON展示
                AdController.getInstance().getFullVideoAd().showAd();
            }
            case 31 -> {
                //冷启动开屏
                AdController.getInstance().getRewardVideoAd().loadAd(false);
            }
            case 32 -> {
                //隐藏插页
                AdController.getInstance().getInsertAd().pauseAd();
            }
            case 33 -> {
                //展示插页
                AdController.getInstance().getInsertAd().resume();
            }
            case 36 -> {
                //信息流资源回收
                AdController.getInstance().getBannerAd().destroy();
            }
            case 37 -> {
                //展示banner
                AdController.getInstance().getNativeAdHolder().show();
            }
            case 38 -> {
                //隐藏激励视频
                AdController.getInstance().getRewardVideoAd().onPause();
            }
            case 39 -> {
                //播放激励视频
                AdController.getInstance().getRewardVideoAd().onShowChanged(false);
            }
            case 41 -> {
                //插屏预加载
                AdController.getInstance().getInterstitialAd().reportTrackEvent();
            }
            case 42 -> {
                //icon预加载
                AdController.getInstance().getFullVideoAd().reportTrackEvent();
            }
            // Codes 43 and 45 both end in the same reportTrackEvent call on the reward video ad.
            case 43 -> {
                //开屏预加载
                AdController.getInstance().getRewardVideoAd().reportTrackEvent();
            }
            case 44 -> {
                //信息流预加载
                AdController.getInstance().getBannerAd().reportTrackEvent();
            }
            case 45 -> {
                //视频预加载
                AdController.getInstance().getRewardVideoAd().reportTrackEvent();
            }
            default -> {
            }
        }
        return true;
    }
}
