/*
 * Static delay settings that reporting code reads; both stay zero until something assigns them.
 */
package com.ht.adsdk.core.config;

public class AdConstants {
    /** Delays, in milliseconds, before an interstitial's eCPM result is reported on. */
    public static long ecpmDelay;
    public static long clickedEcpmDelay;
}
