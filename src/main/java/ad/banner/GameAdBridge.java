/*
 * Turns game ad requests into dispatcher messages: showAd, if the ad type is enabled, posts
 * message 27 carrying the type under "adType" with no delay and, when a game controller exists,
 * empty message 32 after 500 ms. pauseAd pauses Ads only when a game controller exists; resume and
 * destroy do nothing.
 */
package ad.banner;

import android.os.Bundle;
import android.os.Message;

import com.ht.adsdk.ya.Ads;

import ad.component.AdEventListener;

import ad.controller.AdController;

import app.message.MessageDispatcher;

public class GameAdBridge implements AdEventListener {

    @Override
    public void showAd(Integer adType) {
        if (!AdController.getInstance().isAdEnabled(adType)) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("adType", adType);
        msg.setData(bundle);
        msg.what = 27;
        MessageDispatcher.getInstance().sendMessageDelayed(msg, 0);
        if (Ads.hasGameController) {
            MessageDispatcher.getInstance().sendEmptyDelayed(32, 500);
        }
    }

    @Override
    public void pauseAd() {
        if (Ads.hasGameController) {
            Ads.pause();
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }
}
