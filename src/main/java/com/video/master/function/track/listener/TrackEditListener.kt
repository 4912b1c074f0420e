/*
 * Callbacks a track editor receives when the selection changes, a clip's start or end time shifts,
 * a clip's dragging state changes, or a clip is adjusted in one of the TrackAdjustment ways.
 */
package com.video.master.function.track.listener

import com.video.master.function.track.base.TrackClip
import com.video.master.function.track.base.TrackClipItem

interface TrackEditListener {
    fun onTrackSelectionChanged(isDragging: Boolean, selection: TrackClipItem?, item: List<TrackClipItem?>?)
    fun onTrackTimeChanged(isStart: Boolean, timeOffset: Long, item: TrackClipItem)
    fun onTrackStateChanged(item: TrackClip?, isDragging: Boolean)

    fun onTrackAdjusted(trackClip: TrackClip?, layoutShift: Long, movePixelDt: Long, timeMoveDu: Int, adjustment: TrackAdjustment?)
}
