package app.ads.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ht.adsdk.core.config.AppConfig;

/**
 * A launcher for tests: it opens the game's screen straight away, with no splash.
 */
public class LaunchActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent().setClassName(this, AppConfig.gameActivity));
        finish();
    }
}
