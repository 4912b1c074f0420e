/*
 * Holds a clip's trim window as start and end times plus a playback speed. The one-argument
 * constructor stores end as the given duration times 1000, and getDuration divides by 1000, so
 * start and end are kept 1000 times finer than durations. The two-argument constructor and the
 * setters take values already at that finer scale. Scaled getters divide by speed, so at speed 2
 * an end of 4,000,000 reads as 2,000,000.
 */
package com.video.master.function.edit.data;

public class TrimInfo {
    private long mStartTime;
    private long mEndTime;
    private float speed = 1.0f;
    /** Set while an export is reading this trim (SaveVideoService marks it, then releases it). */
    private boolean inUse;

    /**
     * Copies times and speed but not inUse, so a copy starts unmarked.
     */
    public TrimInfo(TrimInfo trimInfo) {
        mStartTime = trimInfo.getStartTime();
        mEndTime = trimInfo.getEndTime();
        speed = trimInfo.getSpeed();
    }

    public TrimInfo(long endTime) {
        mStartTime = 0;
        mEndTime = endTime * 1000;
    }

    @Override
    public String toString() {
        return "VideoEditTrimInfo{" + "mStartTime=" + mStartTime + ", mEndTime=" + mEndTime + '}';
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getScaledEndTime() {
        return (long) (mEndTime / speed);
    }

    public long getScaledStartTime() {
        return (long) (mStartTime / speed);
    }

    public long getScaledDuration() {
        return (long) (getDuration() / speed);
    }

    public float getSpeed() {
        return speed;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public TrimInfo(long startTime, long endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public long getDuration() {
        // Integer division truncates: a span of 1999 gives 1, and 999 gives 0.
        return (mEndTime - mStartTime) / 1000;
    }

    public boolean isNormalSpeed() {
        // Exact float comparison; setSpeed stores exactly 1.0 for non-positive input.
        return speed == 1.0f;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    /** The trim keeps its start and lasts duration from there. */
    public void setDuration(long duration) {
        // duration is added at the start/end scale, without the times-1000 step of TrimInfo(long).
        mEndTime = mStartTime + duration;
    }

    public void setSpeed(float speed) {
        // Zero or negative speeds fall back to 1.0, which keeps the scaled getters from dividing
        // by zero or a negative.
        this.speed = speed <= 0 ? 1.0f : speed;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void markUsed() {
        inUse = true;
    }

    public void release() {
        inUse = false;
    }
}
