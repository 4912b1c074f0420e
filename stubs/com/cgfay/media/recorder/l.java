// Stand-in for the camera library's record listener (com.cgfay.media, not served by any registry).
package com.cgfay.media.recorder;

public interface l {
    /** Recording has reached currentTime (ms). */
    void M(long currentTime);

    /** Recording has started. */
    void j2();

    /** A merge event: result 1 started, 2 finished (msg is the output path), 3 failed (msg says why);
     * isFinish tells the final merge from a segment merge. */
    void a1(boolean isFinish, int result, String msg);

    /** Recording or merging failed. */
    void v(Throwable e);

    /** The clips were merged into one video. */
    void n(m result);
}
