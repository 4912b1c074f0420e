/*
 * Gives edit panels one way to reach the parts of the video editor held by a
 * VideoEditBaseFragment: the player, the track, the progress view and the text and sticker
 * editors. Each member looks the part up again through the base fragment on every call. When a
 * part is absent, a member does nothing or returns null, an empty list, 0 or false; only
 * timeConverter asserts that the track fragment exists. Apart from lookups, the bridge keeps only
 * the ids of a pending text or sticker edit. Calls that change timing post a TimingInfo event on
 * the event bus.
 */
package com.video.master.function.edit

import android.view.View
import com.video.master.application.EventBusHelper
import com.video.master.config.TimingInfo
import com.video.master.function.edit.artfilter.effect.EffectItem
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.fragment.bottom.VideoEditClipFragment
import com.video.master.function.edit.text.bean.TextBean
import com.video.master.function.edit.text.view.TextEditStickerWidget
import com.video.master.function.edit.text.view.TextStickerWidget
import com.video.master.function.edit.track.StickerTrackController
import com.video.master.function.edit.track.TextTrackController
import com.video.master.function.edit.track.TrackSliderOperatorHolder
import com.video.master.function.track.base.TrackClip
import com.video.master.function.track.control.TimelineAdapter
import com.video.master.ui.MusicEditInfo

class EditFragmentBridge(private val baseFragment: VideoEditBaseFragment) {
    /**
     * Shows the top fragment and turns on the player's loading indicator. commitAllowingStateLoss
     * lets this run after state is saved, but the change can then be lost on restore. Nothing
     * happens without a top fragment.
     */
    fun showTopFragment() {
        val topFragment = baseFragment.getTopFragment()
        topFragment?.let {
            baseFragment.fragmentManager
                ?.beginTransaction()
                ?.show(topFragment)
                ?.commitAllowingStateLoss()
            val playerFragment = baseFragment.getPlayerFragment()
            playerFragment?.setLoadingVisible(true)
        }
    }

    /**
     * Mirror of showTopFragment: it hides the top fragment and turns the loading indicator off.
     */
    fun hideTopFragment() {
        val topFragment = baseFragment.getTopFragment()
        topFragment?.let {
            baseFragment.fragmentManager
                ?.beginTransaction()
                ?.hide(topFragment)
                ?.commitAllowingStateLoss()
            val playerFragment = baseFragment.getPlayerFragment()
            playerFragment?.setLoadingVisible(false)
        }
    }

    /**
     * Uses !!, so reading it without a track fragment throws NullPointerException.
     */
    val timeConverter: TimelineAdapter
        get() = baseFragment.trackFragment!!.scrollListenerHolder.contract

    /**
     * The track's data manager serves as the holder. The result is null without a track fragment.
     */
    val sliderOperatorHolder: TrackSliderOperatorHolder?
        get() {
            val trackFragment = baseFragment.trackFragment
            val dataManager = trackFragment?.getTrackDataManager()
            return dataManager
        }

    /**
     * Sticker proxy of sliderOperatorHolder, or null when the holder is null.
     */
    val stickerTrackController: StickerTrackController?
        get() {
            val trackSliderOperatorHolder = sliderOperatorHolder
            if (trackSliderOperatorHolder != null) {
                return trackSliderOperatorHolder.stickerProxy
            }
            return null
        }

    val trackSliderOperator: TextTrackController?
        get() {
            val trackSliderOperatorHolder = sliderOperatorHolder
            trackSliderOperatorHolder?.let {
                return it.textProxy
            }
            return null
        }


    /**
     * Pending music tracks from the player's editor UI. Never null: the result is empty when the
     * player fragment, its UI or the pending list is missing.
     */
    val tracks: List<MusicEditInfo>
        get() {
            val playerFragment = baseFragment.getPlayerFragment()
            playerFragment?.let {
                var playerUi = it.getEditorUi()
                playerUi?.let {
                    val tracks = it.getPendingTracks()
                    if (tracks != null) {
                        return tracks
                    }
                }
            }
            return emptyList()
        }

    /**
     * Widget selected in the edit control hub's emoji fragment, or null when the hub or the
     * fragment is missing.
     */
    val stickerWidget: TextStickerWidget?
        get() {
            val manager = baseFragment.getEditControlHub()
            manager?.let {
                val emoji = it.getEmojiFragment()
                emoji?.let {
                    return emoji.getSelectedWidget()
                }
            }
            return null
        }

    val textWidget: TextEditStickerWidget?
        get() {
            val manager = baseFragment.getEditControlHub()
            manager?.let {
                val text = it.getTextEditFragment()
                text?.let {
                    return it.getWidget()
                }
            }
            return null
        }

    /**
     * Returns the track controller's selected view only when it is a TrackClip. Any other selected
     * view, or none, gives null.
     */
    val selectedSlider: TrackClip?
        get() {
            val trackFragment = baseFragment.trackFragment
            var selectedView: View? = null
            trackFragment?.let {
                selectedView = it.getTrackSession()?.getTrackController()?.selectedView
            }
            selectedView?.let {
                return it as? TrackClip
            }
            return null
        }

    /**
     * Adds through the track's slider controller. The call is skipped without a track fragment or
     * controller.
     */
    fun addSticker(widgetId: String, textBean: TextBean) {
        val trackFragment = baseFragment.trackFragment
        trackFragment?.let {
            val stickerController = trackFragment.getTrackSliderController()
            stickerController?.addSticker(widgetId, textBean)
        }
    }

    fun addTextTimelineWidget(widgetId: String, textBean: TextBean) {
        val trackFragment = baseFragment.trackFragment
        trackFragment?.let {
            val textTrackManager = it.getTextTrackManager()
            textTrackManager?.addText(widgetId, textBean)
        }
    }

    fun removeTextTimelineWidget(widgetId: String) {
        val trackFragment = baseFragment.trackFragment
        trackFragment?.let {
            val textTrackManager = it.getTextTrackManager()
            textTrackManager?.removeText(widgetId)
        }
    }

    fun removeSticker(widgetId: String) {
        val trackFragment = baseFragment.trackFragment
        trackFragment?.let {
            val stickerController = it.getTrackSliderController()
            stickerController?.removeSticker(widgetId)
        }
    }

    /**
     * Goes through the track's slider operator. The entrance value is passed along unchanged.
     */
    fun addEffect(data: EffectItem, entrance: String) {
        val trackFragment = baseFragment.trackFragment
        trackFragment?.let {
            val sliderOperator = it.getSliderOperator()
            sliderOperator?.addEffect(data, entrance)
        }
    }

    fun removeEffectTrack(data: EffectItem, entrance: String) {
        val trackFragment = baseFragment.trackFragment
        trackFragment?.let {
            val sliderOperator = it.getSliderOperator()
            sliderOperator?.removeEffect(data, entrance)
        }
    }

    /**
     * The track's scroll position serves as the current time. It is 0 when no track fragment
     * exists.
     */
    val currentTime: Long
        get() {
            val editFragment = baseFragment.trackFragment
            val scrollListenerHolder = editFragment?.scrollListenerHolder
            var time = scrollListenerHolder?.getScrollTime() ?: 0L
            return time
        }

    /**
     * True while the player reports busy. False when there is no player fragment.
     */
    val isPlaying: Boolean
        get() {
            var res = false
            val playerFragment = baseFragment.getPlayerFragment()
            playerFragment?.let {
                res = playerFragment.isPlayerBusy()
            }
            return res
        }

    /**
     * Narrows the Long to Int before seeking, so values above Int.MAX_VALUE wrap. Unlike
     * seekPlayerToAdjusted, it passes the time without conversion.
     */
    fun seekTo(time: Long) {
        val playerFragment = baseFragment.getPlayerFragment()
        playerFragment?.seekTo(time.toInt())
    }

    /**
     * Converts the narrowed time through baseFragment.toScreenUnits before seeking.
     */
    fun seekPlayerToAdjusted(time: Long) {
        val playerFragment = baseFragment.getPlayerFragment()
        playerFragment?.seekTo(baseFragment.toScreenUnits(time.toInt()))
    }

    fun removeTrackTextWidget(widgetId: String) {
        val trackFragment = baseFragment.trackFragment
        trackFragment?.let {
            val stickerController = it.getTrackSliderController()
            stickerController?.removeStickerSlider(widgetId)
        }
    }

    fun removeTrackEmojiWidget(widgetId: String) {
        val trackFragment = baseFragment.trackFragment
        trackFragment?.let {
            val stickerController = it.getTextTrackManager()
            stickerController?.removeTextSlider(widgetId)
        }
    }

    fun pause() {
        val playerFragment = baseFragment.getPlayerFragment()
        playerFragment?.pausePlayer()
    }

    /** While a clip is locked for editing, a tap on the preview does not start playback. */
    fun lockPlayback() {
        baseFragment.getPlayerFragment()?.setPlaybackEnabled(false)
    }

    fun unlockPlayback() {
        baseFragment.getPlayerFragment()?.setPlaybackEnabled(true)
    }

    /** Ids of the text or sticker widget handed to the editor panel, until the edit is cleared. */
    var pendingTextId: String? = null
    var pendingStickerId: String? = null

    /**
     * clearEditState and release both end up here.
     */
    fun clearPendingEdit() {
        pendingTextId = null
        pendingStickerId = null
    }

    /** Clears the pending text or sticker edit when the editor is left for saving. */
    fun clearEditState() {
        clearPendingEdit()
    }

    /** Saving has started: like lockPlayback, a tap on the preview no longer starts playback. */
    fun disableEditing() {
        lockPlayback()
    }

    /** The bridge holds only the pending edit, which it lets go of when the editor is finished. */
    fun release() {
        clearPendingEdit()
    }

    /** The progress fragment's seek flag marks a seek in progress (a drag or a scroll of the track). */
    fun setSeeking(seeking: Boolean) {
        // Passes the flag straight to the progress fragment. Nothing happens without one.
        baseFragment.getProgressFragment()?.setSeekEnabled(seeking)
    }

    /** Total length and progress are read again from the project's clips. */
    fun refreshTime() {
        // Posts a new TimingInfo on the event bus even when no player or track exists.
        EventBusHelper.postEvent(TimingInfo())
    }

    /** Closes the clip edit panel, as the track does when its clip is deselected. */
    fun closeEditPanel() {
        // Pops by the clip fragment's class name, so the panel closes only if its back-stack entry
        // was added under that name.
        baseFragment.popBackStackByName(VideoEditClipFragment::class.java.name)
    }

    /**
     * Reloads the player's preview, then posts TimingInfo. The post happens even without a player
     * fragment.
     */
    fun pausePlayerAndNotify() {
        val playerFragment = baseFragment.getPlayerFragment()
        playerFragment?.reloadPreview()
        EventBusHelper.postEvent(TimingInfo())
    }

    /**
     * The clips changed under the track (a trim, a new order): the player takes them again. The
     * track keeps its sliders, and with them its selection.
     */
    fun refresh() {
        pausePlayerAndNotify()
    }

    /**
     * Reloads the track fragment's data. This has no effect without a track fragment.
     */
    fun refreshTrack() {
        val trackFragment = baseFragment.trackFragment
        trackFragment?.let {
            it.loadTrackData()
        }
    }

    /** Selects the sticker's slider on the track (StickerTrackController.removeStickerSlider selects it). */
    fun selectSticker(widgetId: String) {
        stickerTrackController?.removeStickerSlider(widgetId)
    }

    /** No slider stays selected on the track. */
    fun clearSelection() {
        resetFirstTrackView()
    }

    /**
     * Clears the selection of the controller reached through the track session. clearSelection
     * works through this method.
     */
    fun resetFirstTrackView() {
        val first = baseFragment.trackFragment
        val trackController = first?.getTrackSession()?.getTrackController()
        trackController?.clearSelection()
    }

    /**
     * Same as resetFirstTrackView, but it reaches the controller through getTrackItemState.
     */
    fun resetSecondTrackView() {
        val second = baseFragment.trackFragment
        val trackController = second?.getTrackItemState()?.getTrackController()
        trackController?.clearSelection()
    }

    /**
     * Forwards the flag to the player fragment. Nothing happens without one.
     */
    fun setPlayerMuted(muted: Boolean) {
        val playerFragment = baseFragment.getPlayerFragment()
        playerFragment?.let {
            playerFragment.setPlayerMuted(muted)
        }
    }

    /**
     * Confirms by clearing the text edit fragment's selection. Nothing is stored by the bridge
     * here.
     */
    fun confirmTextEdit() {
        val manager = baseFragment.getEditControlHub()
        manager?.let {
            val textEditFragment = it.getTextEditFragment()
            textEditFragment?.let { it.clearSelection() }
        }
    }
}
