/* Stand-in for the game, the host of this ad layer (not rebuilt here): its side of the bridge. */
package com.ht.adsdk.ya;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import ad.components.AdControl;
import app.ad.config.ComplexAdConfig;
import app.schedule.MessageScheduler;

/** The game's entry to the ad layer: it keeps the controller it is given and calls it per scene. */
public class Ads {
    private static final String TAG = "Ads";
    public static boolean hasGameController;
    public static Object rewardArgs;
    private static AdControl control;
    private static MessageScheduler scheduler;
    private static String currScene;
    /** How far each complex-ad type has gone through its configured steps. */
    private static final Map<String, Integer> complexSteps = new HashMap<>();

    public static void init(AdControl adControl, MessageScheduler messageScheduler) {
        control = adControl;
        scheduler = messageScheduler;
    }

    public static AdControl getControl() {
        return control;
    }

    /** The game reached a scene: it is announced (message 28) and its ad, numbered as the scene, is asked for. */
    public static void triggerScene(String scene) {
        currScene = scene;
        Message msg = new Message();
        msg.what = 28;
        Bundle data = new Bundle();
        data.putString("scene", scene);
        msg.setData(data);
        scheduler.sendMessageDelayed(msg, 0);
        control.onTrigger(Integer.valueOf(scene));
    }

    public static String getCurrScene() {
        return currScene;
    }

    /** Each request of a type takes its next configured step; the ad layer's settings say which ad. */
    public static void showComplexAd(int adType) {
        String type = String.valueOf(adType);
        int step = complexSteps.merge(type, 1, Integer::sum);
        int trigger = ComplexAdConfig.getComplexAd(type, step, complexSteps);
        if (trigger > 0) {
            control.onTrigger(trigger);
        }
    }

    public static void pause() {
        Log.d(TAG, "game paused");
    }
}
