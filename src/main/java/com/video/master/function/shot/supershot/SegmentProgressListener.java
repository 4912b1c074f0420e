/*
 * Receives load progress for a segment, adds each value to the activity's shared progressSum, and
 * posts a ProgressRunnable so the dialog is updated on the UI thread, since loading runs on the GL
 * thread. Every value is added to the sum rather than stored.
 */
package com.video.master.function.shot.supershot;

import com.video.master.function.edit.animbackground.AnimBackgroundLoader;

class SegmentProgressListener implements AnimBackgroundLoader.ProgressListener {
    final SuperShotActivity activity;
    final int totalSegments;

    SegmentProgressListener(SuperShotActivity activity, int i) {
        this.activity = activity;
        this.totalSegments = i;
    }

    public void onProgress(float progress) {
        this.activity.progressSum = this.activity.progressSum + progress;
        SuperShotActivity superShotActivity = this.activity;
        superShotActivity.runOnUiThread(new ProgressRunnable(this));
    }
}
