package com.video.master.function.track.listener;

/**
 * <pre>
 * Notified when a state begins and when it ends.
 * </pre>
 */
public interface TrackStateListener {
    /**
     * Marks the start of the state; onEnd marks its finish.
     */
    void onBegin();

    void onEnd();
}
