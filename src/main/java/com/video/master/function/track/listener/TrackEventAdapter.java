package com.video.master.function.track.listener;

import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackClipItem;

import java.util.List;

/**
 * <pre>
 * Provides empty default implementations, this adapter can be used when you only care about certain events.
 * </pre>
 */
public abstract class TrackEventAdapter implements TrackEditListener {

    /**
     * Every override is empty, so a subclass overrides only the callbacks it needs and all other
     * events are silently dropped.
     */
    @Override
    public void onTrackSelectionChanged(boolean isSelected, TrackClipItem clip, List<? extends TrackClipItem> others) {
    }

    @Override
    public void onTrackAdjusted(TrackClip view, long lastStartTime, long lastEndTime, int reason, TrackAdjustment payload) {
    }

    @Override
    public void onTrackTimeChanged(boolean startChanged, long diff, TrackClipItem clip) {
    }

    @Override
    public void onTrackStateChanged(TrackClip clip, boolean isAdjusting) {
    }
}
