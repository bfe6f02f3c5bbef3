/*
 * Runs the launch screen: it shows the health notice, gates everything on the privacy agreement,
 * starts the ad SDK, asks for storage permission when needed, unpacks game data on a worker
 * thread, and only then loads the splash ad. Control goes onCreate → (PrivacyDialog → onAgree) →
 * startAdFlow → startOppoInit → AdInitCallback, which chooses between unpacking and loadSplashAd.
 * Worker-thread and permission results come back as message codes on the main-thread handler, and
 * handleMessage acts on them. The adInitialized field and the preference counters
 * KEY_REQ_PERMIT_TIMES and KEY_UNZIP_DATA decide which branch is taken.
 */
package com.ht.adsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.heytap.msp.mobad.api.listener.IInitListener;
import com.ht.adsdk.core.R;
import com.ht.adsdk.core.api.HTApiClient;
import com.ht.adsdk.core.config.AppConfig;

import java.util.Objects;

import ad.controller.AdController;

import app.ad.config.AgreementDialogs;
import app.ad.config.Logger;
import app.ad.config.PrefsUtils;

import app.ad.dialog.PrivacyDialog;
import app.ad.dialog.ReminderDialog;

import splashad.SplashActivity;
import util.UnzipHelper;

/**
 * 主启动Activity，处理隐私协议、广告初始化和权限申请
 */
public class HTMainActivity extends SplashActivity implements AgreementDialogs.AgreementListener {

    /**
     * Made visible by startAdFlow; tapping it opens ReminderDialog through onPrivacyClick.
     */
    public ImageView privacyImage;
    /**
     * Created in initViews. It stays null if onCreate finishes early because the activity is not
     * the task root, so nothing may post to it before initViews runs.
     */
    public Handler handler;
    public ViewGroup progressContainer;
    /**
     * Copied from AppConfig.adEnabled when the ad SDK init succeeds. While it is false, a storage
     * denial can trigger the rationale dialog and a returning user is asked for storage before
     * unpacking.
     */
    public boolean adInitialized;
    public static final String logTag = "HT_AD_" + HTMainActivity.class.getSimpleName();

    /**
     * 初始化视图组件
     */
    @Override
    public void initViews() {
        super.initViews();
        // Bound to the main looper, so messages sent from the unzip worker thread are handled on
        // the UI thread, where the view changes in handleMessage are allowed.
        handler = new Handler(Looper.getMainLooper(), this::handleMessage);

        progressContainer = findViewById(R.id.com_ht_adsdk_splash_progressbar_container);
        privacyImage = findViewById(R.id.privacy_sltx);

        TextView tvTip = findViewById(R.id.splash_rz);
        tvTip.setText("健康游戏忠告\n抵制不良游戏，拒绝盗版游戏。注意自我保护，谨防受骗上当\n" +
                "适度游戏益脑，沉迷游戏伤身。合理安排时间，享受健康生活。\n" +
                "著作权人:" + AppConfig.authorName + " 登记号:" + AppConfig.recordNo);

        privacyImage.setOnClickListener(this::onPrivacyClick);
    }

    /**
     * 处理消息
     */
    public final boolean handleMessage(Message msg) {
        // Codes 12 (unzip started) and 20 (permission requested) are also sent but have no case
        // here. They are consumed without effect because the method still returns true.
        switch (msg.what) {
            case 11: // 解压成功
                progressContainer.setVisibility(View.GONE);
                PrefsUtils.putBoolean(getApplicationContext(), "KEY_UNZIP_DATA", true);
                // The no-op callback re-runs AppConfig initialisation after unpacking without
                // starting the ad SDK init chain a second time.
                AppConfig.initWithCallback(getApplicationContext(), HTMainActivity::noOp);
                // 解压成功后继续加载广告
                loadSplashAd();
                break;
            case 13: // 解压失败
                Toast.makeText(this, "初始化失败，请重新打开游戏", Toast.LENGTH_SHORT).show();
                break;
            case 21: // 开始解压
                startUnzipThread();
                break;
            case 22: // 显示存储权限说明
                showStorageRationale(this);
                break;
        }
        return true;
    }

    /**
     * 隐私点击回调
     */
    private void onPrivacyClick(View view) {
        ReminderDialog.showDialog(this);
    }

    /**
     * 处理权限请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The counter grows on every permission result, whatever the request code, and persists
        // across launches. Only the first result ever (newReqTimes 1) can open the rationale
        // dialog.
        long reqTimes = PrefsUtils.getLong(getApplicationContext(), "KEY_REQ_PERMIT_TIMES", 0L);
        long newReqTimes = reqTimes + 1L;
        PrefsUtils.putLong(getApplicationContext(), "KEY_REQ_PERMIT_TIMES", newReqTimes);

        // 100 is the request code used by requestPermissionsIfNeeded.
        if (requestCode == 100) {
            if (AppConfig.unzipMode == 0) {
                // 无需解压，直接加载开屏广告
                loadSplashAd();
            } else {
                // Only modes 1 and 4 react to a storage denial. Other non-zero modes unpack
                // whatever the result.
                if (AppConfig.unzipMode == 1 || AppConfig.unzipMode == 4) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (Objects.equals(permissions[i], Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !adInitialized) {
                                // Example: the first denial gives 0 + 1 = 1, so the rationale
                                // opens. If the user taps 同意, the second result gives 2, so this
                                // is skipped and unpacking starts even if storage is still denied.
                                if (newReqTimes <= 1L) {
                                    // 首次申请权限失败，显示请求说明
                                    showPermissionRationale(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                    return;
                                }
                            }
                        }
                    }
                }
                // 开始解压
                handler.sendEmptyMessage(21);
            }
        }
    }

    /**
     * 用户同意隐私协议回调
     */
    @Override
    public void onAgree() {
        // Stored before the flow starts, so a later launch takes the startAdFlow(false) branch in
        // onCreate.
        PrefsUtils.putBoolean(this.getApplicationContext(), "KEY_PRIVACY", true);
        startAdFlow(true);
    }

    /**
     * Activity创建时的初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a second instance opens on top of an existing task, it closes before any view or
        // SDK setup runs.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.com_ht_adsdk_activity_splash);
        initViews();

        // 初始化HTApiClient
        HTApiClient.getInstance().init();

        // The flag passed to startAdFlow tells AdInitCallback whether the privacy agreement was
        // just given (true) or came from an earlier launch (false).
        if (!PrefsUtils.isPrivacyAgreed(this.getApplicationContext())) {
            AppConfig.setInitMode(this.getApplicationContext(), false);
            PrivacyDialog.showDialog(this, this, false);
        } else {
            AppConfig.setInitMode(this.getApplicationContext(), true);
            startAdFlow(false);
        }
    }

    /**
     * 开始广告流程
     */
    public final void startAdFlow(boolean isNewPrivacy) {
        privacyImage.setVisibility(View.VISIBLE);
        AdController.getInstance().startSdkWithFlag(getApplicationContext(), isNewPrivacy);
        // isNewPrivacy is carried unchanged through AppConfig init, the ad SDK init, and every
        // retry.
        startOppoInit(isNewPrivacy);
    }

    /**
     * 初始化OPPO广告SDK
     */
    public final void startOppoInit(boolean isNewPrivacy) {
        Logger.i(logTag, "oppo initOppo");
        AppConfig.initWithCallback(getApplicationContext(), () -> initAdSdk(isNewPrivacy));
    }

    /**
     * 初始化广告SDK
     */
    private void initAdSdk(boolean isNewPrivacy) {
        AdController.getInstance().initMobAd(getApplicationContext(), new AdInitCallback(this, isNewPrivacy));
    }

    /**
     * 检查是否有所有权限
     */
    public final boolean hasAllPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (!this.hasPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求需要的权限
     */
    public final boolean requestPermissionsIfNeeded(Activity activity, String[] permissions) {
        // Below API 23 permissions are granted at install, so this returns false and callers go
        // straight on.
        if (Build.VERSION.SDK_INT >= 23 && !hasAllPermissions(activity, permissions)) {
            // Code 20 has no case in handleMessage.
            handler.sendEmptyMessage(20);
            activity.requestPermissions(permissions, 100);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查是否有指定权限
     */
    public final boolean hasPermission(Context context, String permission) {
        // A null context counts as not granted on API 23 and above.
        return Build.VERSION.SDK_INT < 23 || context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 显示权限请求说明对话框
     */
    public void showPermissionRationale(Activity activity, String[] permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        TextView textView = new TextView(activity);
        textView.setText("很抱歉，您需要同意权限申请才能进入应用哦～");
        textView.setTextColor(activity.getResources().getColor(R.color.com_ht_adsdk_black));
        textView.setPadding(40, 10, 40, 30);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(16.0F);

        TextView titleTextView = new TextView(activity);
        titleTextView.setText("温馨提示");
        titleTextView.setPadding(10, 30, 10, 10);
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleTextView.setTextSize(22.0F);
        titleTextView.setTextColor(activity.getResources().getColor(R.color.com_ht_adsdk_black));

        builder.setCustomTitle(titleTextView).setView(textView);
        builder.setNegativeButton("拒绝", (dialog, which) -> finishOnCancel(activity, dialog, which));
        builder.setPositiveButton("同意", (dialog, which) -> requestPermissionsOnAgree(activity, permissions, dialog, which));

        AlertDialog dialog = builder.create();
        // Not cancelable, so the user must choose: 拒绝 finishes the activity, 同意 asks for the
        // permissions again.
        dialog.setCancelable(false);
        dialog.show();

        // The button exists only after show(), so it is coloured here.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(activity.getResources().getColor(R.color.com_ht_adsdk_blue));
    }

    /**
     * 同意权限申请后的回调
     */
    private void requestPermissionsOnAgree(Activity activity, String[] permissions, DialogInterface dialog, int which) {
        requestPermissionsIfNeeded(activity, permissions);
    }

    /**
     * 拒绝权限申请时关闭应用
     */
    public static void finishOnCancel(Activity activity, DialogInterface dialog, int which) {
        activity.finish();
    }

    /**
     * 显示存储权限说明对话框
     */
    public void showStorageRationale(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        TextView textView = new TextView(activity);
        textView.setText("需要申请读写外置存储器权限用于保存游戏进度");
        textView.setTextColor(activity.getResources().getColor(R.color.com_ht_adsdk_black));
        textView.setPadding(40, 10, 40, 30);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(16.0F);

        TextView titleTextView = new TextView(activity);
        titleTextView.setText("温馨提示");
        titleTextView.setPadding(10, 30, 10, 10);
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleTextView.setTextSize(22.0F);
        titleTextView.setTextColor(activity.getResources().getColor(R.color.com_ht_adsdk_black));

        builder.setCustomTitle(titleTextView).setView(textView);
        builder.setPositiveButton("好的", (dialog, which) -> requestStoragePermission(activity, dialog, which));

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        // Coloured after show() for the same reason as in showPermissionRationale.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(activity.getResources().getColor(R.color.com_ht_adsdk_blue));
    }

    /**
     * 申请存储权限
     */
    private void requestStoragePermission(Activity activity, DialogInterface dialog, int which) {
        requestPermissionsIfNeeded(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * 开始启动解压流程
     */
    public final void startUnzipThread() {
        // The progress view is shown on the UI thread before the worker starts. It is hidden again
        // only by message 11, so on failure (message 13) it stays visible.
        progressContainer.setVisibility(View.VISIBLE);
        new Thread(this::unzipGameData).start();
    }

    /**
     * 执行游戏数据解压
     */
    private void unzipGameData() {
        // UnzipCallback turns the listener events into handler messages 12, 11 and 13.
        UnzipHelper.start(this, AppConfig.unzipMode, new UnzipCallback(this));
    }

    /**
     * Handed to AppConfig.initWithCallback after unpacking so that no follow-up work runs.
     */
    public static void noOp() {
        // 空方法，用于回调
    }

    /**
     * OPPO广告初始化回调
     */
    public static class AdInitCallback implements IInitListener {
        public final HTMainActivity mainActivity;
        /**
         * True when the privacy agreement was given in this session through onAgree.
         */
        public final boolean privacyChecked;

        public AdInitCallback(HTMainActivity activity, boolean isNewPrivacy) {
            mainActivity = activity;
            privacyChecked = isNewPrivacy;
        }

        // 初始化成功后续流程
        @Override
        public void onSuccess() {
            Logger.i(logTag, "oppo ad init success.");
            // Set before branching, because the returning-user path and onRequestPermissionsResult
            // both read it.
            mainActivity.adInitialized = AppConfig.adEnabled;
            // 是否刚同意隐私协议
            if (privacyChecked) {
                // On a fresh agreement, unpacking starts only when storage is not held. If it is
                // already held, control falls through to loadSplashAd without unpacking.
                if (AppConfig.unzipMode != 0 && !mainActivity.hasAllPermissions(mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    // 需要解压且无存储权限，开始解压
                    mainActivity.handler.sendEmptyMessage(21);
                    return;
                }
            } else {
                // 需要解压且尚未解压
                if (AppConfig.unzipMode != 0 && !PrefsUtils.isUnzipped(mainActivity.getApplicationContext())) {
                    // When false, storage is requested first, and message 21 then comes from
                    // onRequestPermissionsResult. requestPermissionsIfNeeded returns false when storage
                    // is already granted.
                    if (!mainActivity.adInitialized) {
                        // 申请存储权限
                        if (!mainActivity.requestPermissionsIfNeeded(mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                            // 存储权限已有，直接开始解压
                            mainActivity.handler.sendEmptyMessage(21);
                        }
                    } else {
                        // With ads enabled, unpacking starts without asking for storage first.
                        mainActivity.handler.sendEmptyMessage(21);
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
            Logger.i(logTag, "oppo ad init fail=" + s);
            // Retries after 10000 ms with the same privacy flag. Each failure schedules another
            // attempt, with no limit.
            new Handler(Looper.getMainLooper()).postDelayed(() -> retryInit(privacyChecked), 10000);
        }

        // 失败重试方法
        private void retryInit(boolean isNewPrivacy) {
            mainActivity.startOppoInit(isNewPrivacy);
        }
    }

    /**
     * 解压回调
     */
    public static class UnzipCallback implements UnzipHelper.UnzipListener {
        /**
         * Events may arrive on the unzip worker thread, so they are forwarded only as handler
         * messages.
         */
        public final HTMainActivity mainActivity;

        public UnzipCallback(HTMainActivity activity) {
            mainActivity = activity;
        }

        /**
         * Code 12 has no case in handleMessage.
         */
        @Override
        public void onStart() {
            // 发送开始解压消息
            mainActivity.handler.sendEmptyMessage(12);
        }

        @Override
        public void onComplete() {
            // 解压成功，发送完成消息
            mainActivity.handler.sendEmptyMessage(11);
        }

        @Override
        public void onError(String error) {
            Logger.e("unzipData fail, msg=" + error);
            // 解压失败，发送错误消息
            mainActivity.handler.sendEmptyMessage(13);
        }
    }
}
