/*
 * Single-method callback interface, so a lambda can implement it.
 */
package app.ad.callbacks;

public interface AdCallback {
    void onAdEvent();
}
