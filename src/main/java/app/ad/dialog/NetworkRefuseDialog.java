/*
 * Shows a non-cancellable, centred dialog saying login failed, with retry and cancel buttons
 * routed to a RetryListener. showDialog builds and shows it; onCreate inflates the layout,
 * consumes the back key, sizes the window and wires both buttons. Retry calls the listener and
 * then dismisses, while cancel only calls the listener and leaves the dialog open unless the
 * listener closes it.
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
import android.widget.TextView;

import com.ht.adsdk.core.R;

public class NetworkRefuseDialog extends Dialog {

    public Activity activity;
    /**
     * Must be non-null, because both button handlers call it without a check.
     */
    public RetryListener listener;

    public NetworkRefuseDialog(Activity activity, RetryListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    private void onRetryClick(View view) {
        listener.onRetry();
        dismiss();
    }

    private void onCancelClick(View view) {
        listener.cancel();
    }

    public static void showDialog(Activity activity, RetryListener listener) {
        new NetworkRefuseDialog(activity, listener).show();
    }

    public final void adjustWindowSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // In landscape (width greater than height) 300 px are removed from each side, otherwise
        // 56. For example, a 2400×1080 screen gives 2400 − 600 = 1800 px, and a 1080×2400 screen
        // gives 1080 − 112 = 968 px.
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
        setContentView(R.layout.com_ht_adsdk_dialog_network_refuse);
        setCancelable(false);
        // Returning true for KEYCODE_BACK consumes the back key, so the dialog can be left only
        // through its buttons; any other key returns false and gets default handling.
        setOnKeyListener(NetworkRefuseDialog::isBackKey);

        adjustWindowSize();

        TextView refusedAgreementTextView = findViewById(R.id.refuse_agreement);
        refusedAgreementTextView.setText("登录失败，无法进入游戏，请点击重试");
        refusedAgreementTextView.setMovementMethod(LinkMovementMethod.getInstance());

        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this::onCancelClick);
        ((Button) findViewById(R.id.btn_retry)).setOnClickListener(this::onRetryClick);
    }

    // 拦截返回键
    public static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    public interface RetryListener {
        /**
         * onRetry fires before the dialog dismisses itself, while cancel is called with the dialog
         * still showing.
         */
        void onRetry();
        void cancel();
    }
}
