package com.ht.adsdk;

import android.Manifest;
import android.os.Looper;

import com.heytap.msp.mobad.api.listener.IInitListener;
import com.ht.adsdk.core.config.AppConfig;

import app.ad.config.Logger;
import app.ad.config.PrefsUtils;

/**
 * OPPO广告初始化回调
 */
public class HTMainActivity$AdInitCallback implements IInitListener {
    public final HTMainActivity mainActivity;
    public final boolean privacyChecked;

    public HTMainActivity$AdInitCallback(HTMainActivity activity, boolean isNewPrivacy) {
        mainActivity = activity;
        privacyChecked = isNewPrivacy;
    }

    // 初始化成功后续流程
    @Override
    public void onSuccess() {
        Logger.i(HTMainActivity.getLogTag(), "oppo ad init success.");
        // adInitialized takes AppConfig.adEnabled, not merely init success. When it is true, the
        // storage request and the first-denial rationale are skipped.
        HTMainActivity.setAdInitialized(mainActivity, AppConfig.adEnabled);
        // 是否刚同意隐私协议
        if (privacyChecked) {
            // After a fresh agreement, a missing storage grant starts unzipping at once. When
            // storage is already granted, the splash ad loads without unzipping.
            if (AppConfig.unzipMode != 0 && !HTMainActivity.checkAllPermissions(mainActivity, mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                // 需要解压且无存储权限，开始解压
                HTMainActivity.getHandler(mainActivity).sendEmptyMessage(21);
                return;
            }
        } else {
            // 需要解压且尚未解压
            if (AppConfig.unzipMode != 0 && !PrefsUtils.isUnzipped(mainActivity.getApplicationContext())) {
                // When false, storage is requested first, and message 21 then comes from
                // onRequestPermissionsResult. requestNeededPermissions returns false when storage
                // is already granted.
                if (!HTMainActivity.isAdInitialized(mainActivity)) {
                    // 申请存储权限
                    if (!HTMainActivity.requestNeededPermissions(mainActivity, mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        // 存储权限已有，直接开始解压
                        HTMainActivity.getHandler(mainActivity).sendEmptyMessage(21);
                    }
                } else {
                    HTMainActivity.getHandler(mainActivity).sendEmptyMessage(21);
                }
                return;
            }
        }
        // 不需要解压时，加载广告
        mainActivity.loadSplashAd();
    }

    // 初始化失败，10秒后重试
    @Override
    public void onFailed(String s) {
        Logger.i(HTMainActivity.getLogTag(), "oppo ad init fail=" + s);
        // Retries every 10000 ms with the same flag until init succeeds. There is no retry limit.
        new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> retryInit(privacyChecked), 10000);
    }

    // 失败重试方法
    private void retryInit(boolean isNewPrivacy) {
        HTMainActivity.restartOppoInit(mainActivity, isNewPrivacy);
    }
}
