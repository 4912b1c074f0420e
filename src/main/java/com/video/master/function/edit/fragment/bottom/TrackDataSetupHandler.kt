/*
 * Watches every fragment attached to or detached from the activity's support fragment manager, and
 * reshapes the owning VideoTrackFragment to suit the bottom editing panel that came or went. Each
 * panel type has an attach branch that changes clip visibility, layout size, slider contents and
 * the trim, drag and tap state. A matching detach branch puts most of those back. Nothing needs
 * calling after construction: the init block registers the handler, so creating it is enough to
 * start the callbacks.
 */
package com.video.master.function.edit.fragment.bottom

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.video.master.function.edit.adjust.VideoEditAdjustFragment
import com.video.master.function.edit.common.tools.VideoEditCommonToolsFragment
import com.video.master.function.edit.magic.MagicEditFragment
import com.video.master.function.edit.music.fragment.VideoMusicToolFragment
import com.video.master.function.track.control.TrackClipHelper

class TrackDataSetupHandler(private val trackFragment: VideoTrackFragment) : FragmentManager.FragmentLifecycleCallbacks() {
    /**
     * Looked up once when the handler is built; every later attach call uses this same helper.
     */
    private val trackController: TrackClipHelper = trackFragment.trackSession.clipHelper

    init {
        // The true flag makes the callbacks fire for nested child fragments too, not only for
        // fragments added directly to this manager.
        trackFragment.requireActivity().supportFragmentManager
                .registerFragmentLifecycleCallbacks(this, true)
    }

    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        super.onFragmentAttached(fm, f, context)
        // Magic editing hides the clip tracks, sets the track state to -1 (taps are ignored) and
        // turns trim and drag off; detaching restores state 0.
        if (f is MagicEditFragment) {
            trackFragment.setClipsVisible(false)
            trackFragment.showSmallLayout()
            trackFragment.trackOperator.bindPlayer()
            trackFragment.trackItemState.setState(-1)
            trackFragment.trackItemState.setTrimEnabled(false)
            trackFragment.trackItemState.setDragEnabled(false)
            trackFragment.trackSession.trackController.container.setControlStyle(true)
        } else if (f is VideoEditCommonToolsFragment) {
            trackFragment.setClipsVisible(true)
            // Entrances other than the three matched below only make the clips visible.
            when (f.getEntrance()) {
                "entrance_magic" -> {
                    // Coming from magic editing, sliders are refreshed, session dragging is turned
                    // off and overflow is allowed; the detach branch turns session dragging back
                    // on.
                    trackFragment.trackOperator.refreshSliders()
                    trackFragment.trackSession.setDragEnabled(false)
                    trackFragment.trackSession.setOverflowAllowed(true)
                }
                "entrance_filter",
                "entrance_effect" -> {
                    // Under the effect, filter and music panels the video clips can't be trimmed;
                    // the clips of the effect track (effects, music) can.
                    trackFragment.trackItemState.setTrimEnabled(false)
                    trackFragment.sliderOperator.switchEntrance(f.getEntrance())
                }
            }
        } else if (f is VideoTextStickerFragment) {
            trackFragment.setClipsVisible(true)
            // Views held by the clip helper are cleared first, then the text track manager and the
            // slider controller each rebuild their sliders.
            trackController.clearViews()
            trackFragment.textTrackManager.rebuildSliders()
            trackFragment.trackSliderController.rebuildSliders()
        } else if (f is VideoMusicToolFragment) {
            trackFragment.setClipsVisible(true)
            trackFragment.trackEditor.updateSliders()
            trackFragment.trackItemState.setTrimEnabled(false)
        } else if (f is VideoVolumeAdjustFragment
                || f is VideoEditSpeedFragment
                || f is VideoEditAdjustFragment) {
            // These three panels only switch the track to its medium layout; their detach branch
            // makes the clips visible again.
            trackFragment.showMediumLayout()
        }
    }

    override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
        super.onFragmentDetached(fm, f)
        if (f is MagicEditFragment) {
            trackFragment.setClipsVisible(true)
            trackFragment.trackOperator.attachToTrack()
            trackFragment.trackOperator.refreshSliders()
            trackFragment.trackItemState.setState(0)
            trackFragment.trackItemState.setTrimEnabled(true)
            trackFragment.trackItemState.setDragEnabled(true)
            trackFragment.trackSession.trackController.container.setControlStyle(true)
        } else if (f is VideoEditToolFragment
                || f is VideoEditCommonToolsFragment
                || f is VideoTextStickerFragment
                || f is VideoMusicToolFragment) {
            // Undoes what the tool panels' attach branches changed: session dragging and trimming
            // come back on, the clips are hidden and the track is reset. VideoEditToolFragment is
            // handled here even though no attach branch matches it.
            trackFragment.trackSession.setDragEnabled(true)
            trackFragment.setClipsVisible(false)
            trackFragment.resetTrack()
            trackFragment.trackItemState.setTrimEnabled(true)
        } else if (f is VideoVolumeAdjustFragment
                || f is VideoEditSpeedFragment
                || f is VideoEditAdjustFragment) {
            trackFragment.setClipsVisible(true)
        }
    }
}
