package app.ads.toast;

import android.app.Activity;
import android.widget.Toast;

/**
 * The ads' on/off switch and their failure notice.
 */
public class ToastHelper {
    public static boolean enabled = true;
    /** Banners the player has closed. */
    public static int closeCount;

    public static boolean shouldShow() {
        return enabled;
    }

    public static void showErrorToast(Activity activity, int code, String kind) {
        Toast.makeText(activity, kind + "广告加载失败(" + code + ")", Toast.LENGTH_SHORT).show();
    }
}
