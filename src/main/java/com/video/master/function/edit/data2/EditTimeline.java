/*
 * Singleton edit timeline that holds time ranges and text beans plus a cursor, mCurrentIndex,
 * which selects the range that updateRange edits. Callers move the cursor with setCurrentIndex and
 * then call updateRange. reset() empties both lists and puts the cursor back to -1, meaning
 * nothing is selected. TimeRange keeps a stored length that each setter recomputes from the
 * current start and end.
 */
package com.video.master.function.edit.data2;

import com.video.master.function.edit.text.bean.TextBean;

import java.util.LinkedList;

public class EditTimeline {
    private static EditTimeline sInstance;

    private LinkedList<TimeRange> mTimeRanges = new LinkedList<>();
    private LinkedList<TextBean> mTextBeans = new LinkedList<>();

    /**
     * -1 means no range is selected, and updateRange does nothing until a valid index is set.
     */
    private int mCurrentIndex = -1;

    private EditTimeline() {
    }

    public static EditTimeline getInstance() {
        if (sInstance == null) {
            synchronized (EditTimeline.class) {
                if (sInstance == null) {
                    sInstance = new EditTimeline();
                }
            };
        }
        return sInstance;
    }

    public void reset(){
        mTimeRanges.clear();
        mTextBeans.clear();
        mCurrentIndex = -1;
    }

    /**
     * Edits the selected range in place, start first and then end. An index below zero or past the
     * end of the list, or a null entry, makes the call a no-op.
     */
    public void updateRange(long startTime, long endTime) {
        if (mTimeRanges != null
                && mCurrentIndex >= 0
                && mTimeRanges.size() > mCurrentIndex
                && mTimeRanges.get(mCurrentIndex) != null) {
            TimeRange timeRange = mTimeRanges.get(mCurrentIndex);
            timeRange.setStartTime(startTime);
            timeRange.setEndTime(endTime);
        }
    }

    public void onCursorMoved(int oldIndex, int newIndex){
        // 暂未实现
    }

    public void setCurrentIndex(int currentIndex) {
        mCurrentIndex = currentIndex;
    }

    public static class EditTimelineItem{
        private TextBean mTextBean;
        private TimeRange mTimeRange;

        private boolean mEnabled;

        public TextBean getTextBean() {
            return mTextBean;
        }

        public TimeRange getTimeRange() {
            return mTimeRange;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
        }

        /**
         * Replaces the range object instead of editing it, so any holder of the old TimeRange
         * keeps the old values.
         */
        public void setTimeRange(long start, long end){
            mTimeRange = new TimeRange(start, end);
        }
    }

    public static class TimeRange {
        private long mStartTime;
        private long mEndTime;
        private long mTotalTime;

        /**
         * Total is end minus start, with zero raised to one. For example, 500 to 500 gives a total
         * of 1, and 200 to 500 gives 300.
         */
        public TimeRange(long startTime, long endTime) {
            mStartTime = startTime;
            mEndTime = endTime;

            mTotalTime = endTime - startTime;
            mTotalTime = mTotalTime == 0L ? 1L : mTotalTime;
        }

        public long getEndTime() {
            return mEndTime;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public long getTotalTime() {
            return mTotalTime;
        }

        /**
         * Recomputes the total from the new end and the current start.
         */
        public TimeRange setEndTime(long endTime) {
            mEndTime = endTime;
            mTotalTime = mEndTime - mStartTime;
            return this;
        }

        public TimeRange setStartTime(long startTime) {
            mStartTime = startTime;
            mTotalTime = mEndTime - mStartTime;
            mTotalTime = mTotalTime == 0L ? 1L : mTotalTime;
            return this;
        }

        @Override
        public String toString() {
            return "Time{" +
                    "mStartTime=" + mStartTime +
                    ", mEndTime=" +
                    mEndTime +
                    ", mTotalTime=" +
                    mTotalTime +
                    '}';
        }
    }
}
