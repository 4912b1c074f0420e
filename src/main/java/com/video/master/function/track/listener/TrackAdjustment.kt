/*
 * Kinds of adjustment passed to TrackEditListener.onTrackAdjusted.
 */
package com.video.master.function.track.listener

enum class TrackAdjustment {
    LONG_DRAGGING, LEFT_ADJUST, RIGHT_ADJUST
}
