/*
 * Callback pair signalling when an action mode starts and ends.
 */
package com.video.master.function.videolist.adapter;

public interface ActionModeListener {
    void onActionModeEnd();

    void onActionModeStart();
}
