/* Stand-in for the game, the host of this ad layer (not rebuilt here): its side of the bridge. */
package com.ht.adsdk.ya;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** The game's own screen, opened when the splash ends. */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("游戏");
        view.setGravity(Gravity.CENTER);
        setContentView(view);
    }
}
