package ad.components;

import android.app.Activity;

/**
 * What the game calls on the ad layer.
 */
public interface AdControl {
    boolean onTrigger(Integer num);

    void setEnabled(boolean enabled);

    boolean onExit(Activity activity);
}
