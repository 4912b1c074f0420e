/*
 * Keeps a list of wrapped MagicGifBean strokes that are shown two ways: as sliders on the effect
 * track and all together in one VideoEffectPathTrackView placed on the video track. addWrapper
 * starts a stroke at the scroll position, makes it the growing one and registers this manager with
 * the player, whose onProgressChanged calls then stretch its end and refresh the path view.
 * onTimeChanged trims the list and the MagicEffectManager views tagged with each bean's loadTime,
 * then refreshSliders rebuilds the sliders. attachToTrack needs at least one clip on the video
 * track, since the path view is anchored to the first one.
 */
package com.video.master.function.edit.track

import android.view.ViewGroup
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.magic.MagicEffectManager
import com.video.master.function.edit.magic.MagicGifBean
import com.video.master.function.edit.player.IMediaPlayerListener
import com.video.master.function.edit.player.MediaPlayerException
import com.video.master.function.edit.trim.TrimTimeMapper
import com.video.master.function.track.base.TrackClipItem
import com.video.master.function.track.base.TrackDimens
import com.video.master.function.track.base.TrackItemView
import com.video.master.function.track.base.TrackParent
import com.video.master.function.track.base.TrackClip
import com.video.master.function.track.listener.TrackAdjustment
import com.video.master.function.track.listener.TrackEditListener
import com.video.master.function.track.widget.TrackEditCommonImageSlider
import com.video.master.function.track.widget.TrackMagicPenSlider
import com.video.master.function.track.widget.VideoEffectPathTrackView
import com.video.master.function.track.control.TrackPanelManager
import com.video.master.statistics.StatisticsTools
import com.video.master.utils.ViewUtils2
import kotlin.math.max

class MagicTrackManager(
    fragment: VideoEditBaseFragment,
    trackManager: TrackPanelManager
) : BaseTrackController(fragment, trackManager), IMediaPlayerListener {

    /**
     * List order sets each new stroke's track index, because addWrapper uses the list size at the
     * time of adding.
     */
    private val wrappers: MutableList<TrackDataWrapper<MagicGifBean>> = mutableListOf()
    /**
     * One view draws every stroke; the methods below rebind it to this list whenever the list
     * changes.
     */
    private val pathView: VideoEffectPathTrackView = VideoEffectPathTrackView(fragment.requireContext())
    /**
     * The stroke that is still growing as playback advances. onProgressChanged does nothing while
     * it is null.
     */
    private var currentWrapper: TrackDataWrapper<MagicGifBean>? = null

    init {
        trackManager.timelineController.addListener(MagicTrackListener())
    }

    fun hasNoWrappers(): Boolean = wrappers.isEmpty()

    fun reportSaveStats() {
        StatisticsTools.uploadGroupedCounts(
            "c000_newedit_magic_save", wrappers, MagicStatsFormatter()
        )
    }

    fun onTimeChanged(time: Long) {
        // Sliders are rebuilt only when some stroke was removed or shortened.
        if (trimTracks(time, wrappers.iterator())) {
            refreshSliders()
        }
    }

    private fun trimTracks(
        time: Long,
        iterator: MutableIterator<TrackDataWrapper<MagicGifBean>>
    ): Boolean {
        var trimmed = false
        while (iterator.hasNext()) {
            val wrapper = iterator.next()
            val swapItem = wrapper.data
            when {
                // Tests the wrapper's times. Example with time 5000: a stroke 6000..7000 is
                // dropped with its tagged views, 3000..7000 is cut to 3000..5000, and 1000..4000
                // stays.
                wrapper.startTime >= time -> {
                    iterator.remove()
                    // Views are found by the bean's loadTime, which addWrapper set when the stroke
                    // began.
                    MagicEffectManager.getInstance().removeViewsByTag(
                        swapItem.loadTime
                    )
                }
                wrapper.endTime > time -> {
                    wrapper.endTime = time
                    MagicEffectManager.getInstance().setViewProgress(
                        swapItem.loadTime, time
                    )
                }
                else -> continue
            }
            trimmed = true
        }
        return trimmed
    }

    fun refreshSliders() {
        val items = wrappers.map { wrapper ->
            val slider: TrackEditCommonImageSlider<MagicGifBean> =
                sliderWidgetFactory.createSlider("type_magic") as TrackMagicPenSlider
            slider.setDataWrapper(wrapper)
            slider.trackLayoutParams.trackIndex = wrapper.trackIndex
            slider as TrackItemView
        }
        // The whole set of items is swapped for the new sliders in one call.
        effectTrackOperator.replaceItems(items)
    }

    fun removeSlider(slider: TrackClip) {
        // Sliders of other kinds are ignored.
        if (slider !is TrackMagicPenSlider) return

        slider.dataWrapper?.let { wrappers.remove(it) }
        effectWidgetManager?.clipHelper?.removeClipView(slider)
        // Rebinding the path view drops the removed stroke from its drawing; the cast hands over
        // the same list object, not a copy.
        pathView.bindDataWrappers(wrappers as List<TrackDataWrapper<*>>)
    }

    fun attachToTrack() {
        val trackView = videoWidgetContext.trackParent
        if (trackView.childCount == 0) {
            // The path view is anchored to the first video clip, so there must be one.
            throw IllegalStateException("Video Track is empty!")
        }
        val firstSlider = trackView.getChildAt(0)
        // Spans the full width at the large track height, in lane 0 with no margin.
        pathView.layoutParams = TrackParent.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            TrackDimens.trackHeightLarge
        ).apply {
            trackIndex = 0
            leftMargin = 0
            // The cast throws if the first child is not a TrackClip; left, top and bottom all
            // follow that clip.
            this.leftAnchorLeftId = (firstSlider as TrackClip).uniqueId
            this.topAnchorTopId = firstSlider.uniqueId
            this.bottomAnchorBottomId = firstSlider.uniqueId
        }
        // Copies the track's scale so stroke times map to the same pixels as the video clips.
        pathView.setTimelineDisplayScale(trackView.timelineDisplayScale)
        // Detaches the view from any earlier parent first, since Android lets a view have only one
        // parent and adding it twice would throw.
        ViewUtils2.removeFromParent(pathView)
        videoTrackOperator.addItemView(pathView)
        pathView.bindDataWrappers(wrappers as List<TrackDataWrapper<*>>)
    }

    fun bindPlayer() {
        ViewUtils2.removeFromParent(pathView)
        fragment.getPlayerFragment()?.removeListener(this)
    }

    fun unbindPlayer() {
        fragment.getPlayerFragment()?.removeListener(this)
    }

    fun addWrapper(bean: MagicGifBean, startTime: Long) {
        // The loadTime set here is the tag later passed to MagicEffectManager for this stroke's
        // views.
        val wrapper = TrackDataWrapper(bean.withLoadTime(startTime))
        currentWrapper = wrapper
        // The stroke starts one millisecond long at the scroll position, in the next lane.
        // Example: scroll 2000 with three strokes stored gives lane 3 and 2000..2001.
        wrapper.set(wrappers.size, globalContext.scrollTime, globalContext.scrollTime + 1)
        wrappers.add(wrapper)
        pathView.bindDataWrappers(wrappers as List<TrackDataWrapper<*>>)
        // From here on, player progress reaches onProgressChanged and stretches this stroke.
        fragment.getPlayerFragment()?.addListener(this)
    }

    override fun onProgressChanged(position: Int) {
        val currentWrapper = currentWrapper ?: return
        // The player's position is mapped to timeline time before it is compared with the stroke's
        // end.
        val timelineMs = TrimTimeMapper.timelineToPosition(position.toLong())
        // The end only grows; a backward jump leaves it as it is. Example: end 4000 and mapped
        // time 3500 keep 4000.
        currentWrapper.endTime = max(currentWrapper.endTime, timelineMs)
        pathView.refresh()
    }

    override fun onPlayError(error: MediaPlayerException) {
        // stub implementation
    }

    override fun onSeekComplete() {
        // stub implementation
    }

    override fun onVideoSizeChanged(width: Int, height: Int, rotation: Int, isTranscoded: Boolean, cropBottom: Long, rotationDegree: Long) {
        // stub implementation
    }

    override fun onLoadingStatusChanged(statusCode: IMediaPlayerListener.LoadingStatue) {
        // stub implementation
    }

    override fun onFirstFrameRender(framesRendered: Int) {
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

    private class MagicTrackListener : TrackEditListener {
        override fun onTrackTimeChanged(
            enable: Boolean,
            currentPos: Long,
            slider: TrackClipItem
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
            if (slider !is TrackMagicPenSlider) return

            // Only the new startTime is passed on, as an alpha update keyed by the bean's
            // loadTime; the wrapper's times are not changed here.
            slider.dataWrapper?.let {
                MagicEffectManager.getInstance().setViewAlpha(
                    it.data.loadTime, startTime
                )
            }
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

    private class MagicStatsFormatter :
        StatisticsTools.GroupMapper<TrackDataWrapper<MagicGifBean>> {
        override fun mapKey(wrapper: TrackDataWrapper<MagicGifBean>?): String {
            // A null wrapper, data or key gives an empty string.
            return wrapper?.data?.paintKey?.toString().orEmpty()
        }

        override fun mapValue(wrapper: TrackDataWrapper<MagicGifBean>?): String {
            return wrapper?.data?.paintName.orEmpty()
        }
    }
}
