/*
 * Keeps the effect track's sticker sliders in step with sticker widgets that are keyed by string
 * ids. Each id maps to a TrackDataWrapper holding a layer and time range. A slider is bound to
 * that wrapper and found again by the wrapper's identity, not by the id. Selection flows from a
 * slider to the emoji fragment through a reverse lookup of the map. A shorter video trims or drops
 * wrappers and removes the matching widgets.
 */
package com.video.master.function.edit.track

import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.text.bean.TextBean
import com.video.master.function.track.base.TrackClip
import com.video.master.function.track.control.TrackPanelManager
import com.video.master.function.track.widget.TrackEditStickerSlider
import com.video.master.utils.log.DebugLog

class StickerTrackController(
    fragment: VideoEditBaseFragment,
    trackManager: TrackPanelManager
) : BaseTrackController(fragment, trackManager) {

    /**
     * Insertion-ordered, so rebuildSliders adds sliders in the order the stickers were added.
     */
    val wrappers: MutableMap<String, TrackDataWrapper<TextBean>> = LinkedHashMap()

    /**
     * Despite the name, nothing is removed here: the bound slider is selected in the track
     * controller, and an unknown id or a missing view does nothing.
     */
    fun removeStickerSlider(widgetId: String) {
        val slider = findSlider(widgetId)
        if (slider != null) {
            widgetContext.selectTrackView(slider)
        }
    }

    fun setStickerSelected(slider: TrackClip, selected: Boolean) {
        val dataWrapper = (slider as TrackEditStickerSlider).dataWrapper
        // Reverse lookup by reference equality on the wrapper; an unmatched wrapper, or a null
        // control hub or emoji fragment, leaves the fragment untouched.
        val widgetId = wrappers.entries.find { it.value === dataWrapper }?.key ?: return
        if (selected) {
            fragment.editControlHub?.emojiFragment?.selectWidgetById(widgetId)
        } else {
            fragment.editControlHub?.emojiFragment?.deselectWidgetById(widgetId)
        }
    }

    fun addSticker(widgetId: String, textBean: TextBean) {
        // The clip helper picks the layer and time range from the fixed argument 3000L. The
        // wrapper is stored before the slider exists, so findSlider and removeSticker can reach
        // it.
        val clipAtTime = effectTrackOperator.findClipAtTime(3000L)
        val wrapper = TrackDataWrapper.wrap(textBean)
        wrappers[widgetId] = wrapper
        wrapper.set(clipAtTime.layer, clipAtTime.start, clipAtTime.end)
        val slider = sliderWidgetFactory.createSlider("type_sticker") as TrackEditStickerSlider
        slider.trackLayoutParams.trackIndex = clipAtTime.layer
        slider.setDataWrapper(wrapper)
        effectTrackOperator.addClipView(slider)
    }

    fun removeSticker(widgetId: String) {
        // Removing from the map first makes a repeated call with the same id return here.
        val wrapper = wrappers.remove(widgetId) ?: return
        val target = widgetContext.findTrackView { item ->
            item is TrackEditStickerSlider && item.dataWrapper === wrapper
        }
        if (target != null) {
            effectTrackOperator.removeClipView(target as TrackClip)
        }
    }

    fun rebuildSliders() {
        // Each stored wrapper gets a new slider, placed by the layer kept in the wrapper rather
        // than by asking the clip helper again.
        for (wrapper in wrappers.values) {
            val slider = sliderWidgetFactory.createSlider("type_sticker") as TrackEditStickerSlider
            slider.setDataWrapper(wrapper)
            slider.trackLayoutParams.trackIndex = wrapper.trackIndex
            effectTrackOperator.addClipView(slider)
        }
    }

    fun onVideoDurationChanged(newDuration: Long) {
        // Ids are collected and removed after the loop, because removeSticker changes the map and
        // doing that while iterating would throw ConcurrentModificationException.
        val toRemove = mutableListOf<String>()
        for ((widgetId, wrapper) in wrappers) {
            // With newDuration 5000, a sticker spanning 6000–7000 is dropped and one spanning
            // 4000–6000 becomes 4000–5000.
            if (wrapper.startTime > newDuration) {
                toRemove.add(widgetId)
            } else if (wrapper.endTime > newDuration) {
                wrapper.endTime = newDuration
                DebugLog.logClass(this, "sticker data clipped:$wrapper")
            }
        }
        for (widgetId in toRemove) {
            DebugLog.logClass(this, "remove sticker by video duration change:$widgetId")
            fragment.editControlHub?.emojiFragment?.removeWidgetById(widgetId)
            removeSticker(widgetId)
        }
    }

    private fun findSlider(widgetId: String): TrackEditStickerSlider? {
        val wrapper = wrappers[widgetId] ?: return null
        val view = widgetContext.findTrackView { item ->
            item is TrackEditStickerSlider && item.dataWrapper === wrapper
        }
        return view as TrackEditStickerSlider?
    }
}
