/*
 * Callbacks through which track clips report touch down, touch up and selection changes, and
 * through which a receiver decides whether a clip's touch is intercepted.
 */
package com.video.master.function.track.listener;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.video.master.function.track.base.TrackClip;

/**
 * <pre>
 * Receives touch and selection events of track clips.
 * </pre>
 */
public interface TrackTouchListener {
    void onTouchDown(TrackClip clip, @NonNull MotionEvent event);

    void onSelectChanged(TrackClip clip, boolean isSelected);

    boolean onInterceptTouch(TrackClip clip, @NonNull MotionEvent event);

    void onTouchUp(TrackClip clip, @NonNull MotionEvent event);
}
