/*
 * Shows a modal privacy and permissions notice over an activity and routes the user's choice
 * through AgreementDialogs.AgreementListener. The static showDialog builds and shows it, and
 * onCreate then inflates the layout, fills in the notice text and the linked agreement sentence,
 * wires each control and sizes the window. A boolean chosen at construction selects between a
 * read-only view with a single back button and a consent view with agree, decline and close
 * controls. Agreeing notifies the listener directly, while declining or closing passes the
 * listener on to PrivacyRefuseDialog.
 */
package app.ad.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ht.adsdk.core.R;

import app.ad.config.AgreementDialogs;
import app.ad.config.PolicyLinks;

public class PrivacyDialog extends Dialog {
    public Activity activity;
    public final AgreementDialogs.AgreementListener callback;
    /**
     * When true, the dialog opens read-only with only the back button visible; when false, the
     * agree, decline and close controls are shown and back is hidden.
     */
    public boolean showBack ;

    public PrivacyDialog(Activity activity,AgreementDialogs.AgreementListener callback, boolean type) {
        super(activity);
        this.activity = activity;
        this.showBack = type;
        this.callback = callback;
    }

    // Consumes the back key so the dialog cannot be dismissed with it
    public static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; returning true consumes both its down and up
        // events, while any other key returns false and gets default handling.
        if (keyCode == 4) {
            return true;
        }
        return false;
    }

    /**
     * The same listener is handed to the refuse dialog before this one closes, so no callback
     * fires from here on decline.
     */
    private void onDeclineClick(View view) {
        PrivacyRefuseDialog.showDialog(activity, callback);
        this.dismiss();
    }

    /**
     * A null listener is tolerated; the dialog still closes without reporting agreement.
     */
    private void onAgreeClick(View view) {
        if (callback != null) {
            callback.onAgree();
        }
        this.dismiss();
    }

    /**
     * The reminder dialog opens while this dialog stays open beneath it.
     */
    private void onSettingsClick(View view) {
        ReminderDialog.showDialog(activity);
    }

    /**
     * Closing has exactly the same effect as declining.
     */
    private void onCloseClick(View view) {
        PrivacyRefuseDialog.showDialog(activity, callback);
        this.dismiss();
    }

    /**
     * Used in read-only mode: it only dismisses and never calls the listener.
     */
    private void onBackClick(View view) {
        this.dismiss();
    }

    public static void showDialog(Activity activity,AgreementDialogs.AgreementListener callback, boolean type) {
        PrivacyDialog dialog = new PrivacyDialog(activity,callback,type);
        dialog.show();
    }

    /**
     * Reads the activity's display size to pick a window size per orientation, then makes the
     * window transparent and centred over a dimmed activity.
     */
    public final void applyWindowLayout() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        boolean landscape = widthPixels > heightPixels;
        if (getWindow() != null) {
            // A 2400x1080 landscape display gives a 2200x1016 window; on a 1080x2400 portrait
            // display the window spans 1080 pixels and its height wraps the content.
            getWindow().setLayout(landscape ? widthPixels - 200 : widthPixels, landscape ? heightPixels - 64 : WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.CENTER);
            // A transparent window background lets the layout's own background shape show, and the
            // 0.5 dim darkens the activity behind it by half.
            getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            getWindow().setDimAmount(0.5f);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.com_ht_adsdk_dialog_gdpr);
        // Together with the key listener below, this leaves the buttons as the only ways to close
        // the dialog: back presses and outside touches do not cancel it.
        setCancelable(false);
        setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event));

        TextView titleView = findViewById(R.id.privacy_title);
        TextView contentView = findViewById(R.id.privacy_content);
        titleView.setText("温馨提示");
        contentView.setText("为提供本产品的基本服务，我们需要联网以及调用如下权限，部分权限会收集个人信息:\n" +
                "\n" +
                "1.获取设备信息：包括IMEI、IMSI、设备 MAC 地址、SUPI、SUCI、Android ID、OAID等设备ID，此权限主要用于游戏内广告追踪，向您推荐个性化广告，用于上报错误日志，便于我们分析解决游戏内出现的严重问题；用于登录验证设备合法性；用于数据分析\n" +
                "2·获取应用软件安装列表信息：用于游戏安全及反外挂、保证广告正确投放\n" +
                "3.获取存储权限：为了实现广告缓存和使用、游戏数据的保存与读取\n" +
                "4.读取通话状态和移动网络信息：网络类型判断和网络流畅度检测\n" +
                "5.网络访问：游戏通信，广告拉取，sdk功能性通信\n" +
                "6.获取WiFi_SSID：广告，移动分析sdk获取网络状态\n" +
                "7.自启动或关联启动：广告sdk权限，当点击广告时触发启动或关联启动\n" +
                "如果您不同意调用以上必要权限，或不同意我们收集并使用以上信息，将导致无法正常运行和使用我们的产品，您可以选择卸载本产品/退出本产品/前往\"设置\">\"权限管理\"关闭授权以终止对本产品的授权。\n" +
                "\n" );
        TextView agreementView = findViewById(R.id.tv_agreement);
        // The phrase and URL arrays are given in the same order, privacy policy first and user
        // agreement second, even though the sentence mentions the user agreement first.
        agreementView.setText(AgreementDialogs.linkify(
                activity,
                "请您阅读并同意《用户协议》和《隐私政策》内所有条款",
                new String[]{
                        "《隐私政策》",
                        "《用户协议》"
                },
                new String[]{
                        PolicyLinks.privacyPolicyUrl(),
                        PolicyLinks.userAgreementUrl()
                }));
        // Without LinkMovementMethod, taps on the link spans in this TextView would not open
        // anything.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        Button agreeButton = findViewById(R.id.btn_agree);
        agreeButton.setOnClickListener(this::onAgreeClick);
        Button declineButton = findViewById(R.id.btn_decline);
        declineButton.setOnClickListener(this::onDeclineClick);
        ImageView link = findViewById(R.id.privacy_sltx);
        link.setOnClickListener(this::onSettingsClick);
        ImageView closeButton = findViewById(R.id.privacy_close);
        closeButton.setOnClickListener(this::onCloseClick);
        Button backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this::onBackClick);
        // Exactly one of the two control sets is visible, so the read-only view offers no way to
        // agree or decline.
        if(showBack){
            backButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            agreeButton.setVisibility(View.GONE);
            declineButton.setVisibility(View.GONE);

        }else{
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            agreeButton.setVisibility(View.VISIBLE);
            declineButton.setVisibility(View.VISIBLE);
        }

        // Runs last in onCreate, so the window is sized for the current orientation each time the
        // dialog is created.
        applyWindowLayout();
    }
}
