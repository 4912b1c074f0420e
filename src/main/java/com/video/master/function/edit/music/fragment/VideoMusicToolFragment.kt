/*
 * Runs the music tool panel of the video editor. Its buttons split, delete or set the volume of
 * the music clip behind the selected music slider, or open screens to pick, import or extract
 * music. The track fragment reports slider selection, adjustments and scrolling through listeners
 * registered in onCreateView, and these reports decide which buttons are enabled. EventBus
 * handlers on the main thread take chosen music, volume changes and source changes. Chosen music
 * is inserted at the playhead and kept by start time, so a second choice at the same time replaces
 * the first. The listeners and the bus subscription are removed in onDestroy.
 */
package com.video.master.function.edit.music.fragment

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.video.master.R
import com.video.master.application.EventBusHelper
import com.video.master.application.WowApplication
import com.video.master.audio.AudioPlayer
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.base.fragment.BaseFragmentActivity
import com.video.master.config.StatusHolder
import com.video.master.config.TimingInfo
import com.video.master.databinding.FragmentVideoMusicToolBinding
import com.video.master.function.WowFunction
import com.video.master.function.WowFunctionManager
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.music.volume.MusicChosenEvent
import com.video.master.function.edit.music.volume.MusicVolumeChangeEvent
import com.video.master.function.track.base.TrackClip
import com.video.master.function.track.base.TrackClipItem
import com.video.master.function.track.listener.TrackAdjustment
import com.video.master.function.track.listener.TrackEditListener
import com.video.master.function.track.scroll.EditHorizontalScrollView
import com.video.master.function.track.widget.TrackEditMusicSlider
import com.video.master.function.videolist.extract.ExtractActivity
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.bean.StatisticsEvent
import com.video.master.ui.MusicEditInfo
import com.video.master.utils.DensityUtils
import com.video.master.utils.ToastUtils2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoMusicToolFragment : VideoEditBaseFragment(), View.OnClickListener, TrackEditListener,
    EditHorizontalScrollView.ScrollListener {
    private lateinit var binding: FragmentVideoMusicToolBinding

    /**
     * The last music slider reported by onTrackStateChanged. Its MusicEditInfo is the clip that
     * split, delete, volume and volume events act on, and it is not cleared when the slider is
     * deselected.
     */
    private var musicSlider: TrackEditMusicSlider? = null
    /**
     * Maps a start time in ms to the clip inserted there from a MusicChosenEvent, so a later
     * choice at the same start can find and remove it. It is cleared in onDestroy.
     */
    private val musicTracks = SparseArray<MusicEditInfo>()
    /**
     * Filled in onViewCreated with the division button's on-screen x and y. Only the y value
     * (index 1) is used, as the vertical target in onTrackStateChanged.
     */
    private val screenLocation = IntArray(2)

    /**
     * Every action except back pauses playback first. Division, delete and volume then need the
     * playhead inside the selected clip, and otherwise show the can_not_adjust toast.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back ->
                fragmentManager?.popBackStack()
            R.id.btn_division -> {
                if (editFragmentController.isPlaying) {
                    editFragmentController.pause()
                }
                if (isPlayheadInMusic) {
                    // Splits the selected clip at the playhead, then posts the status holder after
                    // the statistics upload.
                    playerFragment?.editorUi?.splitClipAt(currentPosition, musicSlider?.dataWrapper?.data as MusicEditInfo?)
                    StatisticsTools.upload(StatisticsEvent("c000_newedit_music_division"))
                    StatusHolder.post()
                } else {
                    ToastUtils2.show(context, resources.getString(R.string.can_not_adjust))
                }
            }
            R.id.btn_delete -> {
                if (editFragmentController.isPlaying) {
                    editFragmentController.pause()
                }
                // When the editor has no pending tracks, delete and volume do nothing and show no
                // toast.
                if (hasMusicTracks()) {
                    if (isPlayheadInMusic) {
                        StatisticsTools.upload(StatisticsEvent("c000_newedit_music_delete"))
                        deleteMusicTrack()
                    } else {
                        ToastUtils2.show(context, resources.getString(R.string.can_not_adjust))
                    }
                }
            }
            R.id.btn_volume -> {
                if (editFragmentController.isPlaying) {
                    editFragmentController.pause()
                }
                if (hasMusicTracks()) {
                    if (isPlayheadInMusic) {
                        // Hides the fragment in the top container before opening the volume
                        // screen, as the music and import buttons also do.
                        hideTopFragment()
                        val bundle = Bundle()
                        val dataSource = musicSlider?.dataWrapper?.data as MusicEditInfo?
                        bundle.putFloat("volume", if (dataSource == null) 1f else dataSource.volume)
                        (lifecycleActivity as BaseFragmentActivity<*>).openFragment(VideoMusicVolumeFragment::class.java, bundle)
                    } else {
                        ToastUtils2.show(context, resources.getString(R.string.can_not_adjust))
                    }
                }
            }
            R.id.btn_extract -> {
                if (editFragmentController.isPlaying) {
                    editFragmentController.pause()
                }
                // Extract checks neither the tracks nor the selection, and leaves the top fragment
                // shown.
                ExtractActivity.start(lifecycleActivity as BaseFragmentActivity<*>, true)
            }
            R.id.btn_music -> {
                if (editFragmentController.isPlaying) {
                    editFragmentController.pause()
                }
                hideTopFragment()
                (lifecycleActivity as BaseFragmentActivity<*>).openFragment(VideoMusicOnlineFragment::class.java, null)
            }
            R.id.btn_import -> {
                if (editFragmentController.isPlaying) {
                    editFragmentController.pause()
                }
                hideTopFragment()
                (lifecycleActivity as BaseFragmentActivity<*>).openFragment(VideoMusicImportFragment::class.java, null)
            }
            else -> {
            }
        }
    }

    /**
     * Playhead time from the controller, converted to Int ms.
     */
    private val currentPosition: Int
        get() = editFragmentController.currentTime.toInt()

    /**
     * Inclusive range. For example, a clip starting at 2000 with a duration of 3000 covers
     * 2000..5000, so a playhead at exactly 5000 counts as inside. It is false when there is no
     * slider or no clip data.
     */
    private val isPlayheadInMusic: Boolean
        private get() {
            val source = musicSlider?.dataWrapper?.data as MusicEditInfo? ?: return false
            val current = currentPosition
            return current in source.startPositionMs..source.startPositionMs + source.clipDurationMs
        }

    /**
     * Counts the editor's pending tracks, treating a missing player fragment or editor as zero.
     */
    private fun hasMusicTracks(): Boolean {
        val editor: AudioPlayer? = playerFragment?.editorUi
        val size = if (editor == null) 0 else editor.pendingTracks.size
        return size > 0
    }

    /**
     * Finds the selected clip's index in the controller's track list and returns without change if
     * it is absent. The player is paused and both music lists are reset before the clip is removed
     * by that index. Afterward the clip buttons are disabled and the add buttons enabled.
     */
    private fun deleteMusicTrack() {
        if (musicSlider == null) return
        val source = musicSlider!!.dataWrapper!!.data as MusicEditInfo?
        val index = editFragmentController.tracks.indexOf(source)
        if (index < 0) return
        playerFragment?.pausePlayer()
        WowFunctionManager.removeFunction(WowFunction.Music)
        editPanelController?.musicOnlineFragment?.clearDetailSelection()
        editPanelController?.musicImportFragment?.refreshMusicList()
        playerFragment?.editorUi?.removeMusic(index)
        updateToolIcons(false)
        setTrackControlsEnabled(true)
    }

    /**
     * Looks up the fragment in the activity_edit_top_fragment container and hides it.
     * commitAllowingStateLoss does not throw if the activity state is already saved.
     */
    private fun hideTopFragment() {
        val top = lifecycleActivity?.supportFragmentManager?.findFragmentById(R.id.activity_edit_top_fragment)
        if (top != null) {
            top.activity?.supportFragmentManager?.beginTransaction()?.hide(top)?.commitAllowingStateLoss()
        }
    }

    /**
     * Switches division, delete and volume together between the white icons when enabled and the
     * gray ones when not, and sets their enabled state to match.
     */
    fun updateToolIcons(enable: Boolean) {
        if (enable) {
            var drawable = resources.getDrawable(R.drawable.ic_division_white)
            binding.btnDivision.setIcon(drawable)
            drawable = resources.getDrawable(R.drawable.ic_music_delete_white)
            binding.btnDelete.setIcon(drawable)
            drawable = resources.getDrawable(R.drawable.ic_music_volume)
            binding.btnVolume.setIcon(drawable)
        } else {
            var drawable = resources.getDrawable(R.drawable.ic_music_division)
            binding.btnDivision.setIcon(drawable)
            drawable = resources.getDrawable(R.drawable.ic_edit_delete)
            binding.btnDelete.setIcon(drawable)
            drawable = resources.getDrawable(R.drawable.ic_volume_gray)
            binding.btnVolume.setIcon(drawable)
        }
        binding.btnDivision.isEnabled = enable
        binding.btnDelete.isEnabled = enable
        binding.btnVolume.isEnabled = enable
    }

    /** Rebuilds the music sliders after the chosen music changed, as a music source change does. */
    fun refresh() {
        editFragmentController.sliderOperatorHolder?.musicProxy?.updateSliders()
    }

    /**
     * Toggles the three buttons that add music: online music, extract and import.
     */
    fun setTrackControlsEnabled(enabled: Boolean) {
        binding.btnMusic.setButtonEnabled(enabled)
        binding.btnExtract.setButtonEnabled(enabled)
        binding.btnImport.setButtonEnabled(enabled)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is assigned before registering for bus events and track callbacks, because
        // those callbacks update buttons through it.
        binding = FragmentVideoMusicToolBinding.inflate(inflater, container, false)
        EventBusHelper.register(this)
        trackFragment?.addTrackListener(this)
        trackFragment?.addScrollListener(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.ivBack.setOnClickListener(this)
        binding.btnDelete.setOnClickListener(this)
        binding.btnDivision.setOnClickListener(this)
        binding.btnImport.setOnClickListener(this)
        binding.btnMusic.setOnClickListener(this)
        binding.btnVolume.setOnClickListener(this)
        binding.btnExtract.setOnClickListener(this)
        // Records the division button's screen position for later scrolling.
        binding.btnDivision.getLocationOnScreen(screenLocation)
        // Sets the starting state of the add buttons from the current selection; the clip buttons
        // start disabled.
        onScrollChanged(0)
        updateToolIcons(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregisterIfRegistered(this)
        trackFragment?.removeTrackListener(this)
        trackFragment?.removeScrollListener(this)
        musicTracks.clear()
    }

    /**
     * Ignores sliders that are not music sliders. It keeps the slider for later actions and
     * enables or disables the clip buttons as reported. It then scrolls the tool row to an x equal
     * to the screen width.
     */
    override fun onTrackStateChanged(slider: TrackClip?, enable: Boolean) {
        if (slider !is TrackEditMusicSlider) return
        musicSlider = slider
        updateToolIcons(enable)
        val width = DensityUtils.getScreenWidth(WowApplication.getApplication())
        binding.scrollLayout.smoothScrollTo(width, screenLocation[1])
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoSourceChange(@Suppress("UNUSED_PARAMETER") event: TimingInfo) {
        // A TimingInfo event rebuilds the music sliders so they match the new video timing.
        editFragmentController.sliderOperatorHolder?.musicProxy?.updateSliders()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicSourceChange(event: StatusHolder) {
        // Skips events with enabled set to true, such as those posted by onTrackAdjusted, so a
        // slider adjustment does not rebuild the sliders here.
        if (event.enabled) return
        editFragmentController.sliderOperatorHolder?.musicProxy?.updateSliders()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicVolumeChange(event: MusicVolumeChangeEvent) {
        // Applies the new volume to the selected clip and refreshes that slider's volume label.
        playerFragment?.editorUi?.setClipVolume(event.volume, musicSlider?.dataWrapper?.data as MusicEditInfo?)
        musicSlider?.updateVolumeText()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MusicChosenEvent) {

        val playTime = currentPosition
        var startTime = playTime
        // at the end of the video the music is inserted at the start
        if (currentPosition.toLong() == VideoEditDataManager.getInstance().sumTrimmedLength().toLong()) {
            startTime = 0
        }
        // A previous choice made at the same start time, or null.
        val preOld = musicTracks[startTime]

        // remove the music previously inserted at this position
        if (preOld != null) {
            val index = editFragmentController.tracks.indexOf(preOld)
            // The old clip is removed only if it is still in the controller's tracks; one already
            // deleted elsewhere is skipped.
            if (index >= 0) {
                WowFunctionManager.removeFunction(WowFunction.Music)
                playerFragment?.pausePlayer()
                playerFragment?.editorUi?.removeMusic(index)
            }
        }

        // insert
        val info = playerFragment?.editorUi?.insertMusicClip(startTime, "", event.musicPath, event.name)
        playerFragment?.restartPlayer()
        musicTracks.put(startTime, info)
    }

    override fun onOverScroll(offset: Int) {}
    override fun onTrackSelectionChanged(selected: Boolean, touchSlider: TrackClipItem?, orderSlider: List<TrackClipItem?>?) {
        // Only a selection rebuilds the music sliders; a deselection changes nothing.
        if (!selected) return
        editFragmentController.sliderOperatorHolder?.musicProxy?.updateSliders()
    }

    /**
     * Time changes during dragging are not handled here; clip times are updated in
     * onTrackAdjusted.
     */
    override fun onTrackTimeChanged(dragging: Boolean, time: Long, slider: TrackClipItem) {

    }

    override fun onTouchStart() {}
    override fun onTrackSeek(position: Int) {
        super.onTrackSeek(position)
    }

    /**
     * Disables the add buttons while any clip is selected in the track session and enables them
     * otherwise, whatever the offset.
     */
    override fun onScrollChanged(scrollOffset: Int) {
        if (trackFragment != null && trackFragment!!.trackSession != null && trackFragment!!.trackSession?.selectedClip != null) {
            setTrackControlsEnabled(false)
        } else {
            setTrackControlsEnabled(true)
        }
    }

    /**
     * Writes the slider's new times into its clip. LEFT_ADJUST moves the clip's source start by
     * the same amount as its position: with a start of 2000, clipStartTimeMs 500 and a new start
     * of 2600, clipStartTimeMs becomes 1100 and both start and insert time become 2600.
     * RIGHT_ADJUST shifts clipEndTimeMs by the end change, so going from 8000 to 7500 lowers it by
     * 500.
     */
    override fun onTrackAdjusted(slider: TrackClip?, startTime: Long, endTime: Long, id: Int, adjustment: TrackAdjustment?) {
        if (slider !is TrackEditMusicSlider) return
        val musicSource = slider.dataWrapper?.data as MusicEditInfo?
        if (musicSource != null) {
            when (adjustment) {
                TrackAdjustment.LONG_DRAGGING -> musicSource.startPositionMs = startTime.toInt()
                TrackAdjustment.LEFT_ADJUST -> {
                    musicSource.clipStartTimeMs += startTime.toInt() - musicSource.startPositionMs
                    musicSource.startPositionMs = startTime.toInt()
                    musicSource.insertTimeMs = musicSource.startPositionMs
                }
                TrackAdjustment.RIGHT_ADJUST -> musicSource.clipEndTimeMs += (endTime - musicSource.endTimeMs).toInt()
                else -> {
                }
            }
        }
        // Posts a status holder with enabled set to true, which onMusicSourceChange ignores.
        val vce = StatusHolder()
        vce.enabled = true
        EventBusHelper.postEvent(vce)
    }
}
