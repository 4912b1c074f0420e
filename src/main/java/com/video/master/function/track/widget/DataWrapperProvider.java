/*
 * Gives access to the track data wrapper a view is bound to, or null when none is bound.
 */
package com.video.master.function.track.widget;

import androidx.annotation.Nullable;

import com.video.master.function.edit.track.TrackDataWrapper;

public interface DataWrapperProvider<T> {

    @Nullable
    TrackDataWrapper<T> getDataWrapper();
}
