/*
 * Lets the user set a per-clip value, read with getSpeed and written with setSpeed as seek bar
 * progress divided by 100. The value can be set live for the clip selected on the track or for
 * every video clip at once. On view creation, each clip's value in editMediaList is saved and the
 * fragment subscribes to track selection changes. The already selected clip is then pushed through
 * that listener so the seek bar starts in sync. Back restores the saved values, confirm applies
 * the seek bar to all non-image clips, and image clips cannot be adjusted.
 */
package com.video.master.function.edit.fragment.bottom

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.databinding.DataBindingUtil
import com.video.master.R
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.databinding.FragmentVideoVolumeAdjustBinding
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.track.base.TrackClip
import com.video.master.function.track.base.TrackClipItem
import com.video.master.function.track.listener.TrackEventAdapter
import com.video.master.function.track.widget.TrackVideoPreviewSlider
import com.video.master.utils.ToastUtils2

class VideoVolumeAdjustFragment : VideoEditBaseFragment() {
    private lateinit var binding: FragmentVideoVolumeAdjustBinding
    private var currentVideoInfo: MediaClip? = null
    /**
     * Snapshot of each clip's getSpeed() value, keyed by clip and taken in onCreateView.
     */
    private val originalVolumes: MutableMap<MediaClip?, Float> = LinkedHashMap()
    private val sliderListener: TrackEventAdapter = object : TrackEventAdapter() {
        // Runs when the track's selected clip changes and when onCreateView forwards the current
        // selection. It points currentVideoInfo at that clip and sets the seek bar to the clip's
        // value times 100, so 1.25 becomes 125. Because that progress change is not from the user,
        // onProgressChanged only updates the label.
        override fun onTrackStateChanged(slider: TrackClip?, calledByUser: Boolean) {
            if (slider !is TrackClipItem) {
                return
            }
            val videoEditInfo: MediaClip = (slider as TrackVideoPreviewSlider).videoEditInfo
            currentVideoInfo = videoEditInfo
            binding.adjustSeekBar.progress = (videoEditInfo.getSpeed() * 100).toInt()
        }
    }

    private fun onConfirmClick(view: View) {
        // With an image selected nothing is written. Otherwise every video clip, not only the
        // selected one, gets the seek bar value; for example, progress 80 sets 0.8.
        if (currentVideoInfo != null && currentVideoInfo!!.isImage) {
            // current clip is an image, just pop
            fragmentManager?.popBackStack()
            return
        }
        val videoEditInfoList: List<MediaClip> = VideoEditDataManager.getInstance().getClips()
        for (videoEditInfo in videoEditInfoList) {
            if (videoEditInfo.isImage) {
                continue
            }
            videoEditInfo.setSpeed(binding.adjustSeekBar.progress.toFloat() / 100)
        }
        fragmentManager?.popBackStack()
    }

    private fun onCancelClick(view: View) {
        fragmentManager?.popBackStack()
    }

    private fun onSeekTouch(view: View, event: MotionEvent): Boolean {
        if (currentVideoInfo != null && currentVideoInfo!!.isImage) {
            // Returning true consumes the touch so the seek bar cannot move for an image clip; the
            // toast appears only on ACTION_DOWN, once per gesture.
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                ToastUtils2.showToast(requireContext(), R.string.can_not_adjust)
            }
            return true
        }
        return false
    }

    private fun snapshotVolumes() {
        originalVolumes.clear()
        for (info in editMediaList) {
            originalVolumes[info] = info!!.getSpeed()
        }
    }

    override fun dispatchBackPressed(): Boolean {
        // While visible, back puts back each snapshot value, skipping clips with no entry, then
        // closes the panel and returns true so the press goes no further.
        if (isVisible) {
            // restore volumes
            for (info in editMediaList) {
                val volume = originalVolumes[info]
                // use original volume if non null
                if (volume != null) {
                    info!!.setSpeed(volume)
                }
            }
            fragmentManager?.popBackStack()
            return true
        }
        return super.dispatchBackPressed()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_video_volume_adjust, container, false)
        binding.useAllView.setOnClickListener { view: View -> onConfirmClick(view) }
        binding.useSingleView.setOnClickListener{ view: View -> onCancelClick(view) }
        binding.adjustSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags write to the selected clip; the label always shows the raw
                // progress.
                if (fromUser) {
                    if (currentVideoInfo != null) {
                        currentVideoInfo!!.setSpeed(progress.toFloat() / 100)
                    }
                }
                binding.seekProgressText.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        binding.adjustSeekBar.setOnTouchListener { view: View, event: MotionEvent -> onSeekTouch(view, event) }
        // The snapshot is taken before the listener is added and before any drag, so it holds the
        // values from before this panel changed anything.
        snapshotVolumes()
        trackFragment?.addTrackListener(sliderListener)
        val trackClipItem = trackFragment?.trackItemState?.trackController?.selectedView
        if (trackClipItem != null) {
            sliderListener.onTrackStateChanged(trackClipItem as TrackClip, true)
        }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener added in onCreateView so the track stops calling into this
        // fragment.
        trackFragment?.removeTrackListener(sliderListener)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Restored view state can overwrite the seek bar, so progress is set again from the
        // selected clip.
        if (currentVideoInfo != null) {
            binding.adjustSeekBar.progress = (currentVideoInfo!!.getSpeed() * 100).toInt()
        }
    }
}
