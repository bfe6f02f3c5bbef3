/*
 * Shows the splash screen again without the privacy or permission steps. It clears the inherited
 * ad container, loads the splash ad, and closes without a transition animation.
 */
package com.ht.adsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ht.adsdk.core.R;

import splashad.SplashActivity;

public class HTSplashActivity extends SplashActivity {

    /**
     * 启动启动页Activity的静态方法
     */
    public static void startSplash(Context context) {
        Intent intent = new Intent(context, HTSplashActivity.class);
        // NEW_TASK lets a non-Activity context, such as the application context, start this
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    public void finishSplash() {
        // finish() is followed by overridePendingTransition(0, 0) so that no exit animation plays.
        finish();
        // 关闭过渡动画
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_ht_adsdk_activity_splash);
        initViews();
        ImageView privacyImage = findViewById(R.id.privacy_sltx);
        // Shown straight away, because this screen follows a launch where the privacy agreement
        // was already handled.
        privacyImage.setVisibility(View.VISIBLE);
        // 确保在加载广告前清空容器
        splashLayout.removeAllViews();
        loadSplashAd();
    }
}
