/*
 * Shows a non-cancellable dialog with a service email address and a copy button that puts the
 * address on the clipboard and then closes the dialog. The copy button is the only exit this class
 * wires, because cancel is disabled and the back key is consumed.
 */
package app.ad.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ht.adsdk.core.R;

public class ServiceDialog extends Dialog {

    public Activity activity;

    public ServiceDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void copyEmail(TextView emailView, View view) {
        // Copies whatever text the email view shows at click time, as plain text labelled "label",
        // replacing the current primary clip before dismissing.
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", emailView.getText());
        clipboardManager.setPrimaryClip(clip);
        dismiss();
    }

    public static void showDialog(Activity activity) {
        new ServiceDialog(activity).show();
    }

    public final void setupWindow() {
        Window window = getWindow();
        // Only sets a transparent background and centre gravity; unlike the other dialogs, no
        // width is set, so the window keeps the Dialog default layout size.
        if (window != null) {

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.com_ht_adsdk_dialog_service);
        setCancelable(false);
        setOnKeyListener(ServiceDialog::isBackKey);

        setupWindow();

        TextView ServiceEmailTextView = findViewById(R.id.com_ht_adsdk_service_email);
        // The lambda captures the TextView found here, so each click copies from that same view.
        findViewById(R.id.com_ht_adsdk_service_copy).setOnClickListener(v -> copyEmail(ServiceEmailTextView, v));
    }

    // 拦截返回键
    public static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes the back key, leaving the copy button as the way out.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
