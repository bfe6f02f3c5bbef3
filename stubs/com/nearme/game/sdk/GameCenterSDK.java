/* Stand-in for the game-center SDK (a service not rebuilt here): just what this app calls. */
package com.nearme.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.nearme.game.sdk.callback.GameExitCallback;

public class GameCenterSDK {
    private static final GameCenterSDK INSTANCE = new GameCenterSDK();
    private Context context;

    public static void init(String appSecret, Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    /** Asks the player; "退出" hands over to the game's exit callback. */
    public void onExit(Activity activity, GameExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> callback.exitGame())
                .setNegativeButton("取消", null)
                .show();
    }

    /** The game center's "more games" page; it needs init first. */
    public void jumpLeisureSubject() {
        if (context == null) {
            throw new IllegalStateException("GameCenterSDK not initialised");
        }
        Toast.makeText(context, "更多游戏", Toast.LENGTH_SHORT).show();
    }
}
