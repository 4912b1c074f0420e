/*
 * Immutable event carrying one long timeMillis value, fixed at construction and read through
 * getTimeMillis.
 */
package com.video.master.function.edit.event;

public class TimestampEvent {
    private long timeMillis;

    public TimestampEvent(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public long getTimeMillis() {
        return timeMillis;
    }
}
