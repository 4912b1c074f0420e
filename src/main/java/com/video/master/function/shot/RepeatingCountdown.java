/*
 * Counts down on a Handler message loop. start records the end time and posts the first message.
 * Each message reports the whole seconds left to onTick and posts the next one, and onFinish runs
 * once the time is up. The Handler is built with no looper argument, so messages run on the thread
 * that created the object, which must have a Looper. cancel sets a flag that each message checks
 * under the same lock.
 */
package com.video.master.function.shot;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 按固定间隔回调剩余秒数的倒计时器。
 * 若某次回调耗时超过间隔，则跳过错过的间隔，按下一个间隔继续。
 */
public abstract class RepeatingCountdown {
    private final long mTotalMillis;
    private final long mIntervalMillis;

    private long mEndTime;
    private boolean mCancelled = false;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            synchronized (RepeatingCountdown.this) {
                if (mCancelled) {
                    return;
                }

                // Remaining time is rounded up, so 2500 ms left reports 3 and 1 ms reports 1.
                int secondsLeft = (int) Math.ceil((mEndTime - SystemClock.elapsedRealtime()) / 1000F);
                if (secondsLeft <= 0) {
                    onFinish();
                } else {
                    long work = SystemClock.elapsedRealtime();
                    onTick(secondsLeft);
                    work = (work + mIntervalMillis) - SystemClock.elapsedRealtime();

                    // With a 1000 ms interval and an onTick taking 2300 ms, work goes -1300, -300,
                    // then 700.
                    while (work < 0) {
                        work += mIntervalMillis;
                    }
                    sendMessageDelayed(obtainMessage(1), work);
                }
            }
        }
    };

    public RepeatingCountdown(long totalMillis, long intervalMillis) {
        mTotalMillis = totalMillis;
        mIntervalMillis = intervalMillis;
    }

    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(1);
    }

    public final synchronized RepeatingCountdown start() {
        mCancelled = false;

        if (mTotalMillis <= 0L) {
            onFinish();
            return this;
        }

        mEndTime = SystemClock.elapsedRealtime() + mTotalMillis;
        mHandler.sendMessage(mHandler.obtainMessage(1));
        return this;
    }

    public abstract void onTick(int secondsLeft);

    public abstract void onFinish();
}
