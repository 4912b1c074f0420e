package com.video.master.function.edit.track

import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.track.control.TimelineScrollController
import com.video.master.function.track.control.TrackClipHelper
import com.video.master.function.track.control.TrackController
import com.video.master.function.track.control.TrackPanelManager
import com.video.master.function.track.control.handler.EffectTrackHandler
import com.video.master.function.track.widget.TrackSliderWidgetFactory

/**
 * Gives the track controllers shared access to the effect and video track managers through a
 * single TrackPanelManager.
 */
abstract class BaseTrackController(
    protected val fragment: VideoEditBaseFragment,
    protected val trackManager: TrackPanelManager
) {
    /**
     * These are getters, not stored fields, so each access reads the current object from
     * trackManager instead of a cached one.
     */
    protected val effectWidgetManager: EffectTrackHandler
        get() = trackManager.effectWidgetManager

    protected val effectTrackOperator: TrackClipHelper
        get() = effectWidgetManager.trackOperator

    protected val widgetContext: TrackController
        get() = effectWidgetManager.widgetContext

    protected val globalContext: TimelineScrollController
        get() = trackManager.globalContext

    protected val sliderWidgetFactory: TrackSliderWidgetFactory
        get() = trackManager.sliderWidgetFactory

    protected val videoTrackOperator: TrackClipHelper
        get() = trackManager.videoWidgetManager.trackOperator

    protected val videoWidgetContext: TrackController
        get() = trackManager.videoWidgetManager.widgetContext
}
