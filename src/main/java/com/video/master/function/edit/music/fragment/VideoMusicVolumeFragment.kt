/*
 * Fragment that lets the user set music volume with a seek bar on a 0–100 scale, posting each user
 * change as a MusicVolumeChangeEvent. The starting volume comes from the arguments and is kept so
 * the confirm button can restore it. Both bottom-bar buttons then record or remove the Volume
 * function usage, show the top edit fragment again and pop this fragment off the back stack.
 */
package com.video.master.function.edit.music.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import com.video.master.R
import com.video.master.application.EventBusHelper
import com.video.master.databinding.FragmentMusicVolumeBinding
import com.video.master.function.WowFunction
import com.video.master.function.WowFunctionManager
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.music.volume.MusicVolumeChangeEvent
import com.video.master.ui.VideoEditBottomBar
import com.video.master.utils.log.DebugLog

/**
 * 视频编辑界面音量
 */
class VideoMusicVolumeFragment : VideoEditBaseFragment(), OnSeekBarChangeListener {

    private lateinit var binding: FragmentMusicVolumeBinding

    /**
     * Current volume as a 0–1 fraction; seek bar progress p maps to p / 100f.
     */
    private var volume = 1f
    /**
     * Value captured in onViewCreated that onConfirmClick restores to the player, the event bus
     * and the seek bar.
     */
    private var initialVolume = 1f

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = FragmentMusicVolumeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the listener so later progress changes no longer call back into this fragment.
        binding.volumeSeekBar.setOnSeekBarChangeListener(null)
    }

    /**
     * A user drag to 75 sets volume 0.75, posts it and shows "75". A change made in code instead
     * snaps the bar back to the stored volume if the two differ.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            volume = progress / 100f
            EventBusHelper.postEvent(MusicVolumeChangeEvent(volume))
            binding.volumeText.text = progress.toString()
        } else {
            val tempProgress = (volume * 100).toInt()
            if (binding.volumeSeekBar.progress != tempProgress) {
                binding.volumeSeekBar.progress = tempProgress
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(v: SeekBar) {

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bottomBar = binding.bottomBar
        bottomBar.setTitle(getString(R.string.volume))
        // Bundle.getFloat returns 0f when the key is absent, so 1f applies only when there are no
        // arguments at all.
        volume = arguments?.getFloat("volume") ?: 1f
        playerFragment?.setPlayerVolume(volume)

        initialVolume = volume

        // The listener is attached before progress is set, so that set triggers the callback with
        // fromUser false and the bar already matches.
        binding.volumeSeekBar.setOnSeekBarChangeListener(this)
        val seekbarProgress = (volume * 100).toInt()
        binding.volumeText.text = seekbarProgress.toString()
        binding.volumeSeekBar.progress = seekbarProgress
        bottomBar.setOnBottomBarClickListener(object : VideoEditBottomBar.OnBottomBarClickListener {
            override fun onCloseClick(view: View) {
                returnToEditor()
            }

            override fun onConfirmClick(view: View) {
                playerFragment?.setPlayerVolume(initialVolume)
                EventBusHelper.postEvent(MusicVolumeChangeEvent(initialVolume))
                binding.volumeSeekBar.progress = (initialVolume * 100).toInt()
                returnToEditor()
            }
        })

        // Returning true for every touch keeps touches from reaching views under this layout.
        binding.rootLayout.setOnTouchListener { v, event -> consumeTouch(v, event) }
    }

    private fun updateVolumeFunction() {
        val editor = playerFragment?.editorUi
        // Volume counts as used when any pending track has a volume other than 1f; a null editor
        // or track list counts as unchanged.
        if (editor?.pendingTracks?.any { it.volume != 1f } == true) {
            DebugLog.debug("MusicVolume", "detect changed, record function")
            // 调节音量功能
            WowFunctionManager.recordUsage(WowFunction.Volume, true)
        } else {
            DebugLog.debug("MusicVolume", "volume has not changed, delete function")
            WowFunctionManager.removeFunction(WowFunction.Volume)
        }
    }

    private fun returnToEditor() {
        updateVolumeFunction()
        val activity = lifecycleActivity
        val topFragment = activity?.supportFragmentManager?.findFragmentById(R.id.activity_edit_top_fragment)
        topFragment?.apply {
            lifecycleActivity?.supportFragmentManager?.beginTransaction()?.show(this)?.commitAllowingStateLoss()
        }
        fragmentManager?.popBackStack()
    }

    private fun consumeTouch(v: View, event: MotionEvent): Boolean {
        return true
    }
}
