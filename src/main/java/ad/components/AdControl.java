/*
 * onTrigger takes a trigger number and returns a boolean, and onExit gets the Activity being left.
 */
package ad.components;

import android.app.Activity;

/**
 * What the game calls on the ad layer.
 */
public interface AdControl {
    boolean onTrigger(Integer trigger);

    void setEnabled(boolean enabled);

    boolean onExit(Activity activity);
}
