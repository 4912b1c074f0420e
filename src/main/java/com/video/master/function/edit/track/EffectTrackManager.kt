/*
 * Keeps two lists of wrapped EffectItem objects, one for the "entrance_effect" entrance and one
 * for every other entrance, and shows the chosen list as effect sliders on the track panel.
 * addEffect and removeEffect edit a list and tell the registered observers; switchEntrance clears
 * the effect track and rebuilds its sliders from one list. onTimeChanged cuts both lists at a
 * time, keeps ArtFilterRegistry in step and redraws the list last chosen by switchEntrance. Drags
 * on the timeline reach the items through the listener registered at construction, which writes
 * the new range into the item and the registry.
 */
package com.video.master.function.edit.track

import androidx.collection.ArraySet
import com.video.master.function.WowFunctionManager
import com.video.master.function.edit.artfilter.ArtFilterRegistry
import com.video.master.function.edit.artfilter.effect.EffectItem
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.player.IMediaPlayerListener
import com.video.master.function.edit.player.MediaPlayerException
import com.video.master.function.track.base.TrackClipItem
import com.video.master.function.track.base.TrackClip
import com.video.master.function.track.listener.TrackAdjustment
import com.video.master.function.track.listener.TrackEditListener
import com.video.master.function.track.widget.TrackEditCommonTitleSlider
import com.video.master.function.track.widget.TrackEditEffectSlider
import com.video.master.function.track.control.TrackPanelManager
import com.video.master.statistics.StatisticsTools

class EffectTrackManager(
    fragment: VideoEditBaseFragment,
    trackManager: TrackPanelManager
) : BaseTrackController(fragment, trackManager), IMediaPlayerListener {

    /**
     * Items added with the entrance "entrance_effect"; hasEffects and the effect save statistics
     * read only this list.
     */
    private val effectTrackData: ArrayList<TrackDataWrapper<EffectItem>> = ArrayList()
    /**
     * Items added with any other entrance string, as chosen by getData.
     */
    private val filterTrackData: ArrayList<TrackDataWrapper<EffectItem>> = ArrayList()

    /**
     * An ArraySet, so adding the same observer twice keeps a single entry and it is called once
     * per change.
     */
    private val observers = ArraySet<EffectTrackObserver>()
    /**
     * The entrance last passed to switchEntrance; onTimeChanged reuses it to redraw. It starts
     * empty, so a redraw before any switchEntrance shows the filter list.
     */
    private var entrance = ""

    init {
        // EffectTrackListener is a nested, not inner, class, so it holds no reference to this
        // manager and works only on the dragged slider's item and ArtFilterRegistry.
        trackManager.timelineController.addListener(EffectTrackListener())
    }

    /**
     * Stores the item at track index 0 with its own start and end. The slider then takes its index
     * from its track index. Usage is recorded only when the item has a function; VIP items go to
     * a separate record.
     */
    fun addEffect(effectDataWrapper: EffectItem, entrance: String) {
        val wrapper = TrackDataWrapper.wrap(effectDataWrapper)
        wrapper.set(0, effectDataWrapper.startTime, effectDataWrapper.endTime)
        getData(entrance).add(wrapper)

        val slider: TrackEditCommonTitleSlider<EffectItem?> =
            this.sliderWidgetFactory.createSlider("type_effect") as TrackEditEffectSlider
        slider.trackLayoutParams.trackIndex = wrapper.trackIndex
        slider.setDataWrapper(wrapper)
        this.effectTrackOperator.addClipView(slider)
        notifyObservers()

        val func = effectDataWrapper.function
        if (func != null) {
            if (effectDataWrapper.isNeedPay) {
                WowFunctionManager.recordVipUsage(func)
            } else {
                WowFunctionManager.recordUsage(func)
            }
        }
    }

    fun addObserver(observer: EffectTrackObserver) {
        observers.add(observer)
    }

    /**
     * Removes only the first stored item that wraps the given item.
     * Observers are notified only when something is removed.
     */
    fun removeEffect(effectDataWrapper: EffectItem, entrance: String) {
        val iterator = getData(entrance).iterator()
        while (iterator.hasNext()) {
            val effectItem = iterator.next()
            // Matches by identity, so an equal but distinct EffectItem is not found.
            if (effectItem.data === effectDataWrapper) {
                iterator.remove()
                notifyObservers()
                break
            }
        }
        // The usage record is removed whether or not a stored wrapper matched.
        val func = effectDataWrapper.function
        if (func != null) {
            if (effectDataWrapper.isNeedPay) {
                WowFunctionManager.removeFunction(func)
            } else {
                WowFunctionManager.removeFunction(func)
            }
        }
    }

    private fun notifyObservers() {
        val it = observers.iterator()
        while (it.hasNext()) {
            it.next().onEffectsChanged()
        }
    }

    private fun getData(entrance: String): ArrayList<TrackDataWrapper<EffectItem>> {
        // Any entrance other than exactly "entrance_effect", the empty string included, selects
        // the filter list.
        return if (entrance == "entrance_effect") effectTrackData else filterTrackData
    }

    fun hasEffects(): Boolean {
        return effectTrackData.isNotEmpty()
    }

    fun hasFilters(): Boolean {
        return filterTrackData.isNotEmpty()
    }

    // Starts the effect at the current position and ends it before an overlapping track, capped at the duration.
    fun placeEffect(effectDataWrapper: EffectItem, entrance: String): EffectItem? {
        val startTime = this.globalContext.scrollTime
        val endTime = effectDataWrapper.endTime
        // Returns null when findClipAt reports a clip at the current position, so the caller gets
        // nothing to place there.
        if (effectWidgetManager.findClipAt(startTime) != null) {
            return null
        }
        val duration = this.globalContext.totalDuration
        // With an empty list and an end within the duration, the item is returned as it is, its
        // own startTime and endTime left untouched.
        if (getData(entrance).isEmpty() && endTime <= duration) {
            return effectDataWrapper
        }
        var newEndTime = endTime
        // The earliest start among matching tracks wins. Example: start 1000, end 5000, track
        // 3000..4000 gives end 3000.
        for (track in getData(entrance)) {
            val overlaps = endTime in track.startTime..track.endTime
            // Besides an end that lands inside a track, a span that covers a whole track also
            // counts. Example: start 1000, end 9000, track 3000..4000: 9000 is outside, but 9000 >
            // 4000 and 1000 < 3000, so the end becomes 3000.
            if (overlaps || (endTime > track.endTime && startTime < track.startTime)) {
                newEndTime = minOf(newEndTime, track.startTime)
            }
        }

        effectDataWrapper.startTime = startTime
        // Example: duration 6000 and a computed end of 8000 give an end of 6000.
        effectDataWrapper.endTime = if (newEndTime <= duration) newEndTime else duration
        return effectDataWrapper
    }

    fun reportSaveStats() {
        // Each list is uploaded under its own event, keyed by item id and valued by item name.
        StatisticsTools.uploadGroupedCounts(
            "c000_newedit_effect_save", effectTrackData, EffectStatsFormatter()
        )
        StatisticsTools.uploadGroupedCounts(
            "c000_newedit_filter_save",
            filterTrackData,
            FilterStatsFormatter()
        )
    }

    fun onTimeChanged(time: Long) {
        // Both results are stored before they are tested, so the filter list is trimmed even when
        // the effect list has already changed; a short-circuit `||` on the calls would skip it.
        val effectsTrimmed = trimTracks(time, effectTrackData.iterator())
        val filtersTrimmed = trimTracks(time, filterTrackData.iterator())
        if (effectsTrimmed || filtersTrimmed) {
            // Redraws only the current entrance's list; observers are not notified of trims.
            switchEntrance(entrance)
        }
    }

    /**
     * Returns true if any item was removed or shortened. Example with time 5000: an item
     * 6000..8000 is removed, 3000..7000 becomes 3000..5000, and 1000..4000 is left alone.
     */
    private fun trimTracks(
        time: Long,
        iterator: MutableIterator<TrackDataWrapper<EffectItem>>
    ): Boolean {
        var shrinkButEffect = false
        while (iterator.hasNext()) {
            val trackDataWrapper = iterator.next()

            val effect = trackDataWrapper.data
            when {
                // Tests the item's own times, not the wrapper's; an item starting exactly at time
                // is removed, not cut to zero length.
                effect.startTime >= time -> {
                    iterator.remove()

                    ArtFilterRegistry.removeEffect(effect)
                }
                effect.endTime > time -> {
                    // The new end goes into both the wrapper and the item, so the slider and the
                    // registry agree.
                    trackDataWrapper.endTime = time
                    effect.endTime = time

                    ArtFilterRegistry.updateTimeRange(
                        effect, effect.startTime, time
                    )
                }
                else -> {
                    // Skips the flag below, so untouched items do not trigger a redraw.
                    continue
                }
            }
            shrinkButEffect = true
        }
        return shrinkButEffect
    }

    fun switchEntrance(entrance: String) {
        this.entrance = entrance
        // Every view goes before rebuilding, so sliders of the other list do not stay on screen.
        this.effectTrackOperator.clearViews()
        getData(entrance).forEach {
            val slider: TrackEditCommonTitleSlider<EffectItem?> =
                this.sliderWidgetFactory.createSlider("type_effect") as TrackEditEffectSlider

            // Unchecked cast that only widens the type argument to nullable; the same wrapper
            // object is bound.
            slider.setDataWrapper(it as TrackDataWrapper<EffectItem?>)
            slider.trackLayoutParams.trackIndex = it.trackIndex

            this@EffectTrackManager.effectTrackOperator.addClipView(slider)
        }
    }

    fun removeObserver(observer: EffectTrackObserver) {
        observers.remove(observer)
    }

    /**
     * Called after addEffect and after a removeEffect that found its item.
     */
    interface EffectTrackObserver {
        fun onEffectsChanged()
    }

    override fun onSeekComplete() {
        // stub implementation
    }

    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        rotation: Int,
        isTranscoded: Boolean,
        cropBottom: Long,
        rotationDegree: Long
    ) {
        // stub implementation
    }

    override fun onLoadingStatusChanged(statusCode: IMediaPlayerListener.LoadingStatue) {
        // stub implementation
    }

    override fun onFirstFrameRender(framesRendered: Int) {
        // stub implementation
    }

    override fun onProgressChanged(timelineMs: Int) {
        // stub implementation
    }

    override fun onPlayNext(playedDurationMs: Int, isEnd: Boolean) {
        // stub implementation
    }

    override fun onPausePlayer() {
        // stub implementation
    }

    override fun onResumePlayer() {
        // stub implementation
    }

    override fun onPlayComplete() {
        // stub implementation
    }

    override fun onPlayError(error: MediaPlayerException) {
        // stub implementation
    }

    private class EffectTrackListener : TrackEditListener {
        override fun onTrackTimeChanged(
            enable: Boolean, currentPos: Long, slider: TrackClipItem
        ) {
            // stub implementation
        }

        override fun onTrackAdjusted(
            slider: TrackClip?,
            startTime: Long,
            endTime: Long,
            leftDp: Int,
            adjustment: TrackAdjustment?
        ) {
            // Sliders of other kinds on the same timeline are ignored.
            if (slider !is TrackEditEffectSlider) return

            val wrapper = slider.dataWrapper ?: return
            val data = wrapper.data ?: return

            // The new range goes into the item and then the registry; the wrapper's own times are
            // not changed here.
            data.startTime = startTime
            data.endTime = endTime

            ArtFilterRegistry.updateTimeRange(
                data, data.startTime, data.endTime
            )
        }

        override fun onTrackSelectionChanged(
            hasSelected: Boolean,
            touchSlider: TrackClipItem?,
            orderSlider: List<TrackClipItem?>?
        ) {
            // stub implementation
        }

        override fun onTrackStateChanged(slider: TrackClip?, isDragging: Boolean) {
            // stub implementation
        }
    }

    private class FilterStatsFormatter :
        StatisticsTools.GroupMapper<TrackDataWrapper<EffectItem>> {
        override fun mapKey(item: TrackDataWrapper<EffectItem>?): String {
            // A null item, data or id gives an empty key rather than throwing.
            return item?.data?.id?.toString().orEmpty()
        }

        override fun mapValue(item: TrackDataWrapper<EffectItem>?): String {
            return item?.data?.name.orEmpty()
        }
    }

    private class EffectStatsFormatter :
        StatisticsTools.GroupMapper<TrackDataWrapper<EffectItem>> {
        override fun mapKey(item: TrackDataWrapper<EffectItem>?): String {
            return item?.data?.id?.toString().orEmpty()
        }

        override fun mapValue(item: TrackDataWrapper<EffectItem>?): String {
            return item?.data?.name.orEmpty()
        }
    }
}
