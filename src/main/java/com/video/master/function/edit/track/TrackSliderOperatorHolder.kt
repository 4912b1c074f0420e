/*
 * Holds one controller per track kind and passes a playback time change to all of them. Each
 * controller is built lazily from the same fragment and track manager.
 */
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
     * Touching all six proxies creates any that do not exist yet; the track parent is laid out
     * again only after every controller has updated.
     */
    fun updateProgress(durationMillis: Long) {
        stickerProxy.onVideoDurationChanged(durationMillis)
        textProxy.onVideoDurationChanged(durationMillis)
        magicProxy.onTimeChanged(durationMillis)
        musicProxy.onTimeChanged(durationMillis)
        effectProxy.onTimeChanged(durationMillis)
        videoProxy.onDurationChanged(durationMillis)
        widgetContext.trackParent.requestLayout()
    }
}
