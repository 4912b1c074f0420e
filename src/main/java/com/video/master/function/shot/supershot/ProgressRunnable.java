/*
 * Pushes segment-loading progress into the activity's dialog on the UI thread, showing summed
 * progress over the segment count; 1.5 summed over 3 segments shows 0.5.
 */
package com.video.master.function.shot.supershot;

class ProgressRunnable implements Runnable {
    final SegmentProgressListener listener;

    ProgressRunnable(SegmentProgressListener segmentProgressListener) {
        this.listener = segmentProgressListener;
    }

    public void run() {
        if (this.listener.activity.progressDialog != null) {
            this.listener.activity.progressDialog.setProgressFraction(this.listener.activity.progressSum / ((float) this.listener.totalSegments));
        }
    }
}
