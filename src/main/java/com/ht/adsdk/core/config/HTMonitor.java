/*
 * Holds static counters, flags and timestamps shared across the ad layer, plus two derived checks:
 * refresh needs both the foreground flag and consent, and the timed insert is driven by the tick
 * count. Only showingAdCount is atomic; the plain fields carry no synchronization.
 */
package com.ht.adsdk.core.config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The ad layer's shared state: what is on screen and when things last happened.
 */
public class HTMonitor {
    /** Full-screen and template ads on screen now. */
    public static final AtomicInteger showingAdCount = new AtomicInteger();
    public static boolean adShowing;
    public static boolean refreshEnabled;
    public static boolean rewardWaiting;
    public static int currentTrigger;
    public static int refreshTicks;
    public static int timingInsertCount;
    public static long bannerRetryTime;
    public static long lastAdCloseTime;
    public static long lastEcpmReportTime;
    public static long lastDropTime;

    public static void setAdShowing(boolean showing) {
        adShowing = showing;
    }

    /** True while an Activity with ads is in front, once the privacy terms are agreed. */
    public static boolean isRefreshEnabled() {
        return refreshEnabled && AppConfig.initMode;
    }

    /** True on every tick that ends a timed-insert interval (seconds, in five-second ticks). */
    public static boolean isTimingInsertEnabled() {
        // Example: a 60-second interval gives 12 ticks, so the check is true when refreshTicks is
        // 0, 12 or 24. Any interval under 5 gives 0 ticks and never fires, and the ticks > 0 test
        // also keeps the modulo from dividing by zero.
        int ticks = AdConfig.config.getTimingInsertInterval() / 5;
        return ticks > 0 && refreshTicks % ticks == 0;
    }
}
