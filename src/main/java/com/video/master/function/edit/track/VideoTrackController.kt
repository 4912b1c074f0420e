/*
 * Builds and keeps up the video track: one preview slider per MediaClip, in clip order, with a
 * splice connector between each pair of neighbours. rebuildTrack replaces everything on the track
 * in one call. It fills two structures that the other methods read: previewSliders, a list
 * parallel to the clips, and connectors, which gives each slider the connectors on its left and
 * right. updatePreviews relays thumbnail frames and redraws. highlightConnectors hides the
 * connectors around a chosen slider. onDurationChanged rebuilds only when the clips no longer
 * match the sliders.
 */
package com.video.master.function.edit.track

import android.util.Pair
import com.video.master.application.WowApplication
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.track.base.TrackClip
import com.video.master.function.track.base.TrackDimens
import com.video.master.function.track.base.TrackItemView
import com.video.master.function.track.base.TrackParent
import com.video.master.function.bitmapcache.VideoThumbnailCache
import com.video.master.function.track.control.TrackPanelManager
import com.video.master.function.track.widget.TrackSpliceConnector
import com.video.master.function.track.widget.TrackVideoPreviewSlider
import com.video.master.utils.DensityUtils2
import com.video.master.utils.log.DebugLog

class VideoTrackController(
    fragment: VideoEditBaseFragment,
    trackManager: TrackPanelManager
) : BaseTrackController(fragment, trackManager) {

    private val previewSliders: MutableList<TrackVideoPreviewSlider> = mutableListOf()
    /**
     * Pair.first is the connector shared with the previous slider, and second is the one anchored
     * to this slider. Either is null at an end of the track.
     */
    private val connectors = HashMap<TrackClip, Pair<TrackSpliceConnector?, TrackSpliceConnector?>>()

    fun getPreviewSlider(index: Int): TrackVideoPreviewSlider? {
        // Any index outside the list, negative included, yields null instead of throwing.
        return if (index in previewSliders.indices) previewSliders[index] else null
    }

    fun findSliderByEditInfo(editInfo: MediaClip): TrackVideoPreviewSlider? {
        for (slider in previewSliders) {
            // Matches with equals rather than identity, returning the first hit.
            if (slider.videoEditInfo == editInfo) {
                return slider
            }
        }
        return null
    }

    fun rebuildTrack(editInfoList: List<MediaClip>) {
        previewSliders.clear()
        connectors.clear()
        val viewList = mutableListOf<TrackItemView>()
        val connectorList = mutableListOf<TrackItemView>()
        val timeline = globalContext.contract.contract
        val count = editInfoList.size

        if (count > 0) {
            var prevConnector: TrackSpliceConnector? = null
            for (i in 0 until count) {
                val editInfo = editInfoList[i]
                val sliderView = sliderWidgetFactory.createSlider("type_video") as TrackVideoPreviewSlider
                sliderView.bindVideoEditInfo(editInfo, timeline)
                viewList.add(sliderView)
                previewSliders.add(sliderView)

                // Every slider except the last gets a connector anchored to its right edge
                var currentConnector: TrackSpliceConnector? = null
                if (i < count - 1) {
                    currentConnector = TrackSpliceConnector(WowApplication.getApplication())
                    currentConnector.layoutParams = TrackParent.LayoutParams(0, 0)
                    currentConnector.trackLayoutParams.width = DensityUtils2.dpToPx(24.0f)
                    currentConnector.trackLayoutParams.height = DensityUtils2.dpToPx(20.0f)
                    currentConnector.trackLayoutParams.topAnchorTopId = sliderView.getUniqueId()
                    currentConnector.trackLayoutParams.bottomAnchorBottomId = sliderView.getUniqueId()
                    currentConnector.trackLayoutParams.rightAnchorRightId = sliderView.getUniqueId()
                    currentConnector.trackLayoutParams.rightMargin = -DensityUtils2.dpToPx(10.0f)
                    connectorList.add(currentConnector)
                }

                // For three clips, slider0 gets (null, c0), slider1 gets (c0, c1) and slider2 gets
                // (c1, null), so each connector sits in two pairs.
                connectors[sliderView] = Pair(prevConnector, currentConnector)
                prevConnector = currentConnector
            }
        }

        // The list handed to replaceItems holds all sliders first and then all connectors.
        viewList.addAll(connectorList)
        videoTrackOperator.replaceItems(viewList)
        DebugLog.logClass(this, "rebuild track...")
    }

    fun updatePreviews(forceRefresh: Boolean) {
        val timeline = globalContext.contract.contract
        val processedPaths = mutableListOf<String>()

        for (slider in previewSliders) {
            val videoPath = slider.getVideoEditInfo().videoInfo.path
            val ratio = slider.getVideoEditInfo().trim.speed
            // The key joins the path with speed times 100, truncated to Int. Speed 1.5 gives
            // path/150, and 1.505 gives 150 too, so those two share one relayout.
            val cacheKey = "$videoPath/${(ratio * 100).toInt()}"

            // Frames are relaid once per key, but every slider is still invalidated below. Bitmaps
            // are refreshed only when forceRefresh is true.
            if (!processedPaths.contains(cacheKey)) {
                processedPaths.add(cacheKey)
                VideoThumbnailCache.relayoutFrames(
                    videoPath,
                    TrackDimens.defaultScaleDp.toFloat(),
                    timeline.getScale(),
                    slider.getVideoSpeed(),
                    slider.getVideoDuration()
                )
            }

            if (forceRefresh) {
                slider.refreshBitmaps()
            }
            slider.invalidate()
        }
    }

    fun highlightConnectors(activeSlider: TrackClip?) {
        // All connectors are reset to visible first, so after a call at most one slider's pair is
        // hidden. A null or unknown slider leaves all of them visible. Neighbours share
        // connectors, so hiding slider1's pair also hides slider0's right one and slider2's left
        // one.
        for ((_, pair) in connectors) {
            pair.first?.alpha = 1.0f
            pair.second?.alpha = 1.0f
        }
        if (activeSlider == null) {
            return
        }
        val pair = connectors[activeSlider] ?: return
        pair.first?.alpha = 0.0f
        pair.second?.alpha = 0.0f
    }

    /** The clips' data (e.g. a speed) changed: the previews are laid out and drawn again. */
    fun setChanged(changed: Boolean) {
        updatePreviews(changed)
    }

    /**
     * The clips changed (split, delete): the track shows the clips as they are now. A clip that only
     * changed its length (speed) keeps its slider, and with it the track's selection.
     */
    fun onDurationChanged(newDuration: Long) {
        val clips = VideoEditDataManager.getInstance().clips
        // List equality compares elements in order with equals, so an insert, removal or reorder
        // rebuilds. Equal clips in the same order keep their sliders.
        if (previewSliders.map { it.getVideoEditInfo() } != clips) {
            rebuildTrack(clips)
        }
    }
}
