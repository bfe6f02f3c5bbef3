/*
 * createRecord hands out timing records; the start of NoopEventTracker leaves startTime at 0.
 */
package com.heytap.mspsdk.event;

public interface EventTracker {
    EventRecord createRecord();

    /** Stands in when no tracker is given: a record that keeps nothing. */
    class NoopEventTracker extends EventRecord {
        @Override
        public void start() {
        }
    }
}
