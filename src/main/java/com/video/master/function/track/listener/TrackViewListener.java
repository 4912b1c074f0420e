/*
 * Callbacks that carry a view when it is attached or detached.
 */
package com.video.master.function.track.listener;

import android.view.View;

public interface TrackViewListener {
    void onViewAttached(View view);

    void onViewDetached(View view);
}
