/*
 * Turns the edit controller's music tracks into sliders on the effect track; updateSliders
 * rebuilds the wrapper list and replaces all items in one call, and onTimeChanged does nothing.
 */
package com.video.master.function.edit.track

import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.track.base.TrackItemView
import com.video.master.function.track.widget.TrackEditMusicSlider
import com.video.master.function.track.control.TrackPanelManager
import com.video.master.ui.MusicEditInfo

class MusicTrackManager(
    fragment: VideoEditBaseFragment,
    trackManager: TrackPanelManager
) : BaseTrackController(fragment, trackManager) {

    private val musicWrappers: MutableList<TrackDataWrapper<MusicEditInfo>> = mutableListOf()

    fun onTimeChanged(positionMs: Long) {
        // No action taken in this implementation
    }

    private fun rebuildWrappers() {
        // Clearing first keeps repeated calls from piling up duplicate wrappers.
        musicWrappers.clear()
        fragment.editFragmentController
            .tracks
            .forEach { editInfo ->
                val wrapper = TrackDataWrapper.wrap(editInfo)
                // Every music wrapper is on lane 0 with its start and end in milliseconds, widened
                // to Long.
                wrapper.set(
                    0,
                    editInfo.startPositionMs.toLong(),
                    editInfo.endTimeMs.toLong()
                )
                musicWrappers.add(wrapper)
            }
    }

    fun updateSliders() {
        rebuildWrappers()
        val sliders = musicWrappers.map { wrapper ->
            val slider = sliderWidgetFactory.createSlider("type_music") as TrackEditMusicSlider
            slider.setDataWrapper(wrapper)
            slider.trackLayoutParams.trackIndex = wrapper.trackIndex
            slider as TrackItemView
        }
        // The sliders are built afresh each time and replace whatever the track showed before.
        effectTrackOperator.replaceItems(sliders)
    }
}
