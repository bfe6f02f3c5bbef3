package app.ad.layout;

import android.view.View;

/**
 * Hands over an inflated overlay layout so its views can be wired.
 */
public interface LayoutCallback {
    void onLayout(View layout);
}
