/*
 * Counts activity lifecycle callbacks and sums the time activities spend resumed, as one
 * process-wide object that WowApplication feeds from its lifecycle callbacks. recordResume stamps
 * the current time under the activity's hash, recordPause adds the time since that stamp to the
 * total and zeroes the stamp, and getElapsedText reads the total while keeping the last resumed
 * activity's span open. The start and stop counts decide isInForeground.
 */
package com.video.master.application;

import android.util.SparseLongArray;

import com.video.master.function.notification.ScheduledPushTask;
import com.video.master.utils.MathUtil;

public class ActivityLifecycleStats {
    private int mOnCreateCount = 0;
    private int mOnStartCount = 0;
    private int mOnResumeCount = 0;
    private int mOnPausedCount = 0;
    private int mOnStopCount = 0;
    private int mOnSaveInstanceStateCount = 0;
    private int mOnDestroyCount = 0;
    /**
     * Resume time per activity hash; 0 means no open span, which is also what get returns for a
     * key never stored.
     */
    private SparseLongArray mResumeTimes = new SparseLongArray();
    private int mLastActivityHash = 0;
    private long mInForegroundMillis = 0;
    private static ActivityLifecycleStats instance;

    /**
     * Created lazily on the first call; the lock stops two threads that both see null from each
     * making an instance.
     */
    public static ActivityLifecycleStats getInstance() {
        if (instance == null) {
            synchronized (ActivityLifecycleStats.class) {
                if (instance == null) {
                    instance = new ActivityLifecycleStats();
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the foreground total and open spans; the lifecycle counters keep their values.
     */
    public void reset() {
        mInForegroundMillis = 0;
        mResumeTimes.clear();
    }

    public String getElapsedText() {
        // Closes the open foreground span of the last resumed activity and opens a new one from now,
        // which also increments the pause count. For example, 12345 ms is passed on as 12.345 s and
        // rounded to 2 places.
        long resumeStamp = mResumeTimes.get(mLastActivityHash);
        this.recordPause(mLastActivityHash);
        // Reopens the span only if one was open, so an already paused activity does not start
        // counting again.
        if (resumeStamp != 0) {
            mResumeTimes.put(mLastActivityHash, System.currentTimeMillis());
        }
        return MathUtil.roundTo(mInForegroundMillis / 1000f, 2);
    }

    public boolean isInForeground() {
        // More starts than stops means some activity is still started; 3 starts and 2 stops gives
        // true.
        return mOnStartCount > mOnStopCount;
    }


    public void recordCreate() {
        mOnCreateCount++;
    }

    public void recordDestroy() {
        // Matches only when the destroy count reaches exactly the create count, so each time the
        // last open activity is destroyed a ScheduledPushTask is built with a 30 000 ms delay.
        if (++mOnDestroyCount == mOnCreateCount) {
            // 所有 Activity 都销毁后，30 秒后触发通知弹出闹钟
            new ScheduledPushTask(WowApplication.getApplication(),
                    "com.video.master.function.notification.ACTION_NOTIFICATION_POP_ALARM", 30 * 1000L);
        }
    }

    public void recordPause(int hash) {
        mOnPausedCount++;

        // A zero stamp means the activity was never resumed or is already paused, so a repeated
        // pause adds nothing. Example: stamp 1000 and now 4000 add 3000 ms, then the stamp goes
        // back to 0.
        if (mResumeTimes.get(hash) != 0) {
            mInForegroundMillis += Math.abs(System.currentTimeMillis() - mResumeTimes.get(hash));
            mResumeTimes.put(hash, 0);
        }
    }

    public void recordResume(int hash) {
        mOnResumeCount++;
        mLastActivityHash = hash;
        // A second resume of the same activity overwrites its stamp, dropping any span not yet
        // closed.
        mResumeTimes.put(hash, System.currentTimeMillis());
    }

    public void recordStart() {
        mOnStartCount++;
    }

    public void recordStop() {
        mOnStopCount++;
    }

    public void recordSaveState() {
        mOnSaveInstanceStateCount++;
    }

    @Override
    public String toString() {
        return "ActivityManager{" +
                "mOnCreateCount=" + mOnCreateCount +
                ", mOnStartCount=" + mOnStartCount +
                ", mOnResumeCount=" + mOnResumeCount +
                ", mOnPausedCount=" + mOnPausedCount +
                ", mOnStopCount=" + mOnStopCount +
                ", mOnSaveInstanceStateCount=" + mOnSaveInstanceStateCount +
                ", mOnDestroyCount=" + mOnDestroyCount +
                '}';
    }

}
