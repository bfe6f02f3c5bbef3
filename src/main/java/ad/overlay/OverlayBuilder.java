/*
 * Builder for a view floated over an Activity's window: with picks the Activity, the setters store
 * layout, tag, direction and position, and show does the work. show removes an earlier view with
 * the same tag, inflates the layout, lets the callback fill it in and adds it at wrap-content size
 * with the stored gravity. Each show inflates again, so one builder can be shown more than once.
 */
package ad.overlay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ad.layout.LayoutCallback;
import placement.OverlayDirection;

/**
 * Floats a small layout over an Activity's window. An overlay replaces the one with the same tag.
 */
public class OverlayBuilder {
    private final Activity activity;
    private int layoutRes;
    private LayoutCallback callback;
    private boolean cancelable;
    private String tag;
    /**
     * RESULT_HORIZONTAL is the default and the only direction for which show applies the x and y
     * offsets.
     */
    private OverlayDirection direction = OverlayDirection.RESULT_HORIZONTAL;
    private int gravity;
    private int x;
    private int y;

    private OverlayBuilder(Activity activity) {
        this.activity = activity;
    }

    public static OverlayBuilder with(Activity activity) {
        return new OverlayBuilder(activity);
    }

    public OverlayBuilder layout(int layoutRes, LayoutCallback callback) {
        this.layoutRes = layoutRes;
        this.callback = callback;
        return this;
    }

    /** A cancelable overlay goes away on a long press. */
    public OverlayBuilder cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public OverlayBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public OverlayBuilder direction(OverlayDirection direction) {
        this.direction = direction;
        return this;
    }

    /** Offsets are in pixels from the gravity's edges. */
    public OverlayBuilder position(int gravity, int x, int y) {
        this.gravity = gravity;
        this.x = x;
        this.y = y;
        return this;
    }

    public View show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // With a null tag the lookup is skipped, so untagged overlays pile up rather than
        // replacing each other.
        View old = tag == null ? null : decor.findViewWithTag(tag);
        if (old != null) {
            decor.removeView(old);
        }
        // Inflating against the decor without attaching lets the layout's root attributes resolve;
        // the view is added further down with params built here.
        View overlay = LayoutInflater.from(activity).inflate(layoutRes, decor, false);
        overlay.setTag(tag);
        // The callback fills the view in before it is attached.
        callback.onLayout(overlay);
        if (cancelable) {
            // Returning true consumes the long press once the overlay is removed.
            overlay.setOnLongClickListener(v -> {
                decor.removeView(v);
                return true;
            });
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        // x sets both the left and right margins and y both the top and bottom ones, so the offset
        // counts from whichever edges the gravity picks; e.g. END | BOTTOM with x 20 and y 40 sits
        // 20 px from the right and 40 px from the bottom. Other directions add no margins.
        if (direction == OverlayDirection.RESULT_HORIZONTAL) {
            params.leftMargin = params.rightMargin = x;
            params.topMargin = params.bottomMargin = y;
        }
        decor.addView(overlay, params);
        // The added view is returned so the caller can update or remove it.
        return overlay;
    }
}
