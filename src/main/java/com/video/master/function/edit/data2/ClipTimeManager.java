/*
 * Process-wide holder for a list of clip time ranges and a list of text beans, reached through a
 * lazily created singleton. clear() empties both lists together. ClipTimeRange exposes its start,
 * end and total only through getters.
 */
package com.video.master.function.edit.data2;

import com.video.master.function.edit.text.bean.TextBean;

import java.util.LinkedList;

public class ClipTimeManager {
    private static ClipTimeManager sInstance;

    private LinkedList<ClipTimeRange> mTimeRanges = new LinkedList<>();
    private LinkedList<TextBean> mTextBeans = new LinkedList<>();

    private ClipTimeManager() {
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each building one.
     */
    public static ClipTimeManager getInstance() {
        if (sInstance == null) {
            synchronized (ClipTimeManager.class) {
                if (sInstance == null) {
                    sInstance = new ClipTimeManager();
                }
            };
        }
        return sInstance;
    }

    public void clear() {
        mTimeRanges.clear();
        mTextBeans.clear();
    }

    /**
     * Contract for anything that can supply a clip time range and report whether it is currently
     * usable.
     */
    public static abstract class TimeRangeSource{
        public abstract ClipTimeRange getTimeRange();

        public abstract boolean isValid();
    }

    public static class ClipTimeRange{
        private long mStartTime;
        private long mEndTime;

        private long mTotalTime;

        public long getEndTime() {
            return mEndTime;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public long getTotalTime(){
            return mTotalTime;
        }

        @Override
        public String toString() {
            return "Time{" +
                    "mStartTime=" + mStartTime +
                    ", mEndTime=" + mEndTime +
                    ", mTotalTime=" + mTotalTime +
                    '}';
        }
    }
}
