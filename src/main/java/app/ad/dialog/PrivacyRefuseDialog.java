/*
 * Shows a non-cancellable dialog warning that refusing the user agreement and privacy policy
 * blocks entry, with the two policy names passed to AgreementDialogs.linkify together with their
 * PolicyLinks URLs. Its three controls lead different ways: btn_agree finishes the host activity,
 * btn_decline calls the listener's onConfirm and dismisses, and the close icon reopens
 * PrivacyDialog with the same listener before dismissing. Go by the onCreate wiring, not by the
 * handler or id names, when tracing what each control does.
 */
package app.ad.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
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

public class PrivacyRefuseDialog extends Dialog {

    public Activity activity;
    public AgreementDialogs.AgreementListener listener;

    public PrivacyRefuseDialog(Activity activity, AgreementDialogs.AgreementListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Wired to btn_agree in onCreate; it finishes the whole host activity and does not call the
     * listener.
     */
    private void finishActivity(View view) {
        activity.finish();
    }

    private void onDeclineClick(View view) {
        // Wired to btn_decline; the null check lets this path run without a listener, whereas the
        // close path hands the listener on unchecked.
        if (listener != null) {
            listener.onConfirm();
        }
        dismiss();
    }

    private void onCloseClick(View view) {
        // Reopens PrivacyDialog with the same listener and a false flag before dismissing, so the
        // user goes back to the privacy prompt instead of leaving.
        PrivacyDialog.showDialog(activity, listener, false);
        dismiss();
    }

    public static void showDialog(Activity activity, AgreementDialogs.AgreementListener listener) {
        new PrivacyRefuseDialog(activity, listener).show();
    }

    public final void adjustWindowSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Landscape removes 300 px from each side and portrait 56; for example, a 1080 px-wide
        // portrait screen leaves 968 px.
        int width = displayMetrics.widthPixels;
        // 横屏时留更宽的边距
        int margin = width > displayMetrics.heightPixels ? 300 : 56;
        width -= 2 * margin;

        if (getWindow() != null) {
            getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.CENTER);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setDimAmount(0.5f);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.com_ht_adsdk_dialog_privacy_refuse);
        setCancelable(false);
        setOnKeyListener(PrivacyRefuseDialog::isBackKey);

        adjustWindowSize();

        TextView refusedAgreementTextView = findViewById(R.id.refuse_agreement);
        // The phrase and URL arrays are given in matching order, pairing the privacy policy phrase
        // with privacyPolicyUrl and the user agreement phrase with userAgreementUrl; keep both
        // arrays the same length and order.
        refusedAgreementTextView.setText(AgreementDialogs.linkify(activity, "拒绝用户协议和隐私政策，将无法进入游戏!",
                new String[]{"隐私政策", "用户协议"},
                new String[]{PolicyLinks.privacyPolicyUrl(), PolicyLinks.userAgreementUrl()}));
        // LinkMovementMethod lets link spans in the text receive taps.
        refusedAgreementTextView.setMovementMethod(LinkMovementMethod.getInstance());

        ((Button) findViewById(R.id.btn_agree)).setOnClickListener(this::finishActivity);
        ((Button) findViewById(R.id.btn_decline)).setOnClickListener(this::onDeclineClick);
        ((ImageView) findViewById(R.id.privacy_close)).setOnClickListener(this::onCloseClick);
    }

    // 拦截返回键
    public static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes the back key, so only the three wired controls can leave the dialog.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
