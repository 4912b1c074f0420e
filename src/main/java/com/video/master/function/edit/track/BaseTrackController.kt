/*
 * Gives track controllers shortcuts into a TrackPanelManager: the effect and video tracks' clip
 * helpers and track controllers, the timeline scroll controller and the slider factory. Subclasses
 * use these to create, place, find and remove sliders.
 */
package com.video.master.function.edit.track

import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.track.control.TimelineScrollController
import com.video.master.function.track.control.TrackClipHelper
import com.video.master.function.track.control.TrackController
import com.video.master.function.track.control.TrackPanelManager
import com.video.master.function.track.control.handler.EffectTrackHandler
import com.video.master.function.track.widget.TrackSliderFactory

abstract class BaseTrackController(
    protected val fragment: VideoEditBaseFragment,
    protected val trackManager: TrackPanelManager
) {
    /**
     * Every getter here reads through trackManager on each access instead of caching, so
     * subclasses always reach the objects the manager holds at that moment.
     */
    protected val effectWidgetManager: EffectTrackHandler
        get() = trackManager.effectTrack

    protected val effectTrackOperator: TrackClipHelper
        get() = effectWidgetManager.clipHelper

    protected val widgetContext: TrackController
        get() = effectWidgetManager.trackController

    protected val globalContext: TimelineScrollController
        get() = trackManager.timelineController

    protected val sliderWidgetFactory: TrackSliderFactory
        get() = trackManager.sliderFactory

    protected val videoTrackOperator: TrackClipHelper
        get() = trackManager.videoTrackController.clipHelper

    protected val videoWidgetContext: TrackController
        get() = trackManager.videoTrackController.trackController
}
