// Stand-in for the camera library's record listener (com.cgfay.media, not served by any registry).
package com.cgfay.media.recorder;

public interface OnRecordListener {
    /** Recording has reached currentTime (ms). */
    void onRecordProgress(long currentTime);

    /** Recording has started. */
    void onRecordStart();

    /** A merge event: result 1 started, 2 finished (msg is the output path), 3 failed (msg says why);
     * isFinish tells the final merge from a segment merge. */
    void onMergeEvent(boolean isFinish, int result, String msg);

    /** Recording or merging failed. */
    void onRecordError(Throwable e);

    /** The clips were merged into one video. */
    void onRecordFinish(RecordResult result);
}
