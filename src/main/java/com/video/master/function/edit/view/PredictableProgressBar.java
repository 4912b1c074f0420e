/*
 * A ProgressBar that estimates total run time from progress reports. The first setProgress after a
 * reset records the start time. A report that arrives 5000 to 5500 ms later with progress above 0
 * sets the estimate to elapsed / (progress / 100). For example, 5200 ms at progress 20 gives
 * 26000. getAssumeTime returns that estimate and clears the start time, so the next report starts
 * timing again.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.video.master.utils.log.DebugLog;

public class PredictableProgressBar extends ProgressBar {

    private long startTime = 0;

    private double assumeTime = 0;

    public PredictableProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 预估耗时
     */
    public double getAssumeTime() {
        startTime = 0;
        DebugLog.warn("MYJ "," assumeTime---> " + assumeTime);
        // Returns 5 when no estimate has been taken; otherwise it returns the estimate rounded.
        return assumeTime == 0 ? 5 : Math.round(assumeTime);
    }


    public void setAssumeTime(double assumeTime) {
        this.assumeTime = assumeTime;
    }

    @Override
    public synchronized void setProgress(int progress) {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() - startTime >= 5000
                && System.currentTimeMillis() - startTime <= 5500 && progress > 0) {
            assumeTime = (System.currentTimeMillis() - startTime) / (progress / 100f);
        }
        super.setProgress(progress);
    }

}
