package com.video.master.function.edit.track

import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.track.control.TrackPanelManager

class TrackSliderOperatorHolder(fragment: VideoEditBaseFragment, trackManager: TrackPanelManager) :
    BaseTrackController(fragment, trackManager) {
    val stickerProxy by lazy { StickerTrackController(fragment, trackManager) }
    val textProxy by lazy { TextTrackController(fragment, trackManager) }
    val effectProxy by lazy { EffectTrackManager(fragment, trackManager) }
    val magicProxy by lazy { MagicTrackManager(fragment, trackManager) }
    val musicProxy by lazy { MusicTrackManager(fragment, trackManager) }
    val videoProxy by lazy { VideoTrackController(fragment, trackManager) }

    /**
     * Reading each lazy controller here creates all six on the first call.
     */
    fun updateProgress(l1: Long) {
        stickerProxy.onVideoDurationChanged(l1)
        textProxy.onVideoDurationChanged(l1)
        magicProxy.onTimeChanged(l1)
        musicProxy.onTimeChanged(l1)
        effectProxy.onTimeChanged(l1)
        videoProxy.onDurationChanged(l1)
        // Runs after every controller has taken the new value, so the track is laid out once with
        // all of them.
        widgetContext.trackParent.requestLayout()
    }
}
