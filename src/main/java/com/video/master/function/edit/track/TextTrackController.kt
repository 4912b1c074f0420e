/*
 * Mirrors the sticker controller for text widgets on the effect track. Widget ids map to
 * TrackDataWrapper instances, and each slider is bound to one wrapper and found again by the
 * wrapper's identity. Selection on a slider is forwarded to the text edit fragment, which is also
 * told to drop widgets that a shorter video leaves behind. previewText redraws one slider's text
 * in place when that widget's text changes.
 */
package com.video.master.function.edit.track

import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.text.bean.TextBean
import com.video.master.function.track.base.TrackClip
import com.video.master.function.track.control.TrackPanelManager
import com.video.master.function.track.widget.TrackEditTextSlider
import com.video.master.utils.log.DebugLog

class TextTrackController(
    fragment: VideoEditBaseFragment,
    trackManager: TrackPanelManager
) : BaseTrackController(fragment, trackManager) {

    /**
     * LinkedHashMap keeps add order, which rebuildSliders follows when recreating views.
     */
    val wrappers: MutableMap<String, TrackDataWrapper<TextBean>> = LinkedHashMap()

    /**
     * Only selects the slider bound to this id; an unknown id or an unbound wrapper is a no-op.
     */
    fun removeTextSlider(widgetId: String) {
        val slider = findSlider(widgetId)
        if (slider != null) {
            widgetContext.selectTrackView(slider)
        }
    }

    fun setTextSelected(slider: TrackClip, selected: Boolean) {
        // Casting throws ClassCastException if a clip of another kind is passed in.
        val dataWrapper = (slider as TrackEditTextSlider).dataWrapper
        // The id is found by comparing wrappers with ===. A slider whose wrapper is no longer in
        // the map returns without calling the fragment.
        val widgetId = wrappers.entries.find { it.value === dataWrapper }?.key ?: return
        if (selected) {
            fragment.editControlHub?.textEditFragment?.selectWidgetById(widgetId)
        } else {
            fragment.editControlHub?.textEditFragment?.deselectWidgetById(widgetId)
        }
    }

    fun addText(widgetId: String, textBean: TextBean) {
        // Layer and time range come from the clip helper for the fixed argument 3000L. The same
        // layer is written to the wrapper and the slider's trackIndex, so the data and the view
        // share one row.
        val clipAtTime = effectTrackOperator.findClipAtTime(3000L)
        val wrapper = TrackDataWrapper.wrap(textBean)
        wrappers[widgetId] = wrapper
        wrapper.set(clipAtTime.layer, clipAtTime.start, clipAtTime.end)
        val slider = sliderWidgetFactory.createSlider("type_text") as TrackEditTextSlider
        slider.trackLayoutParams.trackIndex = clipAtTime.layer
        slider.setDataWrapper(wrapper)
        effectTrackOperator.addClipView(slider)
    }

    fun removeText(widgetId: String) {
        // The map entry goes first, so calling this twice for one id leaves the second call with
        // nothing to do.
        val wrapper = wrappers.remove(widgetId) ?: return
        val target = widgetContext.findTrackView { item ->
            item is TrackEditTextSlider && item.dataWrapper === wrapper
        }
        if (target != null) {
            effectTrackOperator.removeClipView(target as TrackClip)
        }
    }

    fun rebuildSliders() {
        // A new slider is added per wrapper at its stored trackIndex; the clip helper is not
        // consulted again.
        for (wrapper in wrappers.values) {
            val slider = sliderWidgetFactory.createSlider("type_text") as TrackEditTextSlider
            slider.setDataWrapper(wrapper)
            slider.trackLayoutParams.trackIndex = wrapper.trackIndex
            effectTrackOperator.addClipView(slider)
        }
    }

    fun onVideoDurationChanged(newDuration: Long) {
        val toRemove = mutableListOf<String>()
        // Removal is deferred to the second loop, because removeText edits the map and changing it
        // during iteration would throw ConcurrentModificationException.
        for ((widgetId, wrapper) in wrappers) {
            // Comparison is strict. With newDuration 8000, text starting at 8000 is kept, text
            // spanning 7000–9000 becomes 7000–8000, and text starting at 8500 is dropped.
            if (wrapper.startTime > newDuration) {
                toRemove.add(widgetId)
            } else if (wrapper.endTime > newDuration) {
                wrapper.endTime = newDuration
                DebugLog.logClass(this, "text data clipped:$wrapper")
            }
        }
        for (widgetId in toRemove) {
            DebugLog.logClass(this, "remove text by video duration change:$widgetId")
            fragment.editControlHub?.textEditFragment?.removeWidgetById(widgetId)
            removeText(widgetId)
        }
    }

    fun previewText(widgetId: String) {
        val slider = findSlider(widgetId)
        if (slider != null) {
            slider.refreshText()
        }
    }

    private fun findSlider(widgetId: String): TrackEditTextSlider? {
        // Null when the id is unknown or when no track view holds this exact wrapper instance.
        val wrapper = wrappers[widgetId] ?: return null
        val view = widgetContext.findTrackView { item ->
            item is TrackEditTextSlider && item.dataWrapper === wrapper
        }
        return view as TrackEditTextSlider?
    }
}
