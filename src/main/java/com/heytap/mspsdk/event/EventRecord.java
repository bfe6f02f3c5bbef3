/*
 * start stamps elapsed realtime, which keeps counting through sleep and ignores wall-clock
 * changes.
 */
package com.heytap.mspsdk.event;

import android.os.SystemClock;

/**
 * The timing of one proxied call.
 */
public class EventRecord {
    public long startTime;

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }
}
