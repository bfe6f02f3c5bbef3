/*
 * Callback holder whose single method does nothing.
 */
package app.ad.callbacks;

public class NoOpAdCallback {

    public void onEvent() {

    }
}
