/*
 * Shows a non-cancellable, centred reminder dialog whose remind_agree button dismisses it, the
 * only exit this class wires. showDialog creates and shows it, and onCreate inflates the layout,
 * consumes the back key and sizes the window through setupWindow.
 */
package app.ad.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.ht.adsdk.core.R;

public class ReminderDialog extends Dialog {

    public Activity activity;

    public ReminderDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void onConfirmClick(View view) {
        dismiss();
    }

    public static void showDialog(Activity activity) {
        new ReminderDialog(activity).show();
    }

    public final void setupWindow() {
        Window window = getWindow();
        // Sizing is skipped when there is no window. Landscape removes 200 px per side and
        // portrait 56, so a 1920×1080 landscape screen yields 1920 − 400 = 1520 px.
        if (window != null) {

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            // 横屏时留更宽的边距
            int margin = width > displayMetrics.heightPixels ? 200 : 56;
            width -= 2 * margin;
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.com_ht_adsdk_dialog_sltx);
        setCancelable(false);
        setOnKeyListener(ReminderDialog::isBackKey);

        // Runs after setContentView, so the layout sizes apply to the window that holds the
        // inflated content.
        setupWindow();

        ((Button) findViewById(R.id.remind_agree)).setOnClickListener(this::onConfirmClick);
    }

    @Override
    public void onStart() {
        // Adds nothing beyond the base Dialog.onStart.
        super.onStart();
    }

    // 拦截返回键
    public static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true for the back key keeps the dialog open until remind_agree is pressed.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
