/*
 * Converts between dp and pixels with the screen density, rounding to the nearest whole value;
 * e.g. 10 dp at density 2.75 gives 27.5, which rounds to 28 px.
 */
package app.ad.config;

import android.content.Context;

public class AdSizeUtil {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
