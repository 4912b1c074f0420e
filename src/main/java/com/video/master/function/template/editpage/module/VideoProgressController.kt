/*
 * Wires the edit page's seek bar, time labels and play buttons to a PlayerControl and to
 * VideoState LiveData. User drags go out to the player as seeks. Playing state, progress, clip
 * duration and loading flags come back through observers tied to the lifecycle owner and update
 * the views. Clicks toggle playback based on the last observed playing flag rather than asking the
 * player.
 */
package com.video.master.function.template.editpage.module

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.video.master.R
import com.video.master.function.base.VideoState
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.trim.GlobalSeekBar
import com.video.master.utils.ViewUtils2
import com.video.master.utils.time.TimeFormat

/**
 * 视频进度控制器
 * 处理视频播放进度条、时间显示和播放控制按钮
 */
class VideoProgressController(
    private val owner: LifecycleOwner,
    private val parent: View,
    private val ivVideoPlayOrPause: View,
    private val flVideoPlayOrPause: View,
    /**
     * 获取播放器控制接口
     */
    val playerControl: PlayerControl?,
    private val videoState: VideoState,
) : View.OnClickListener {

    private lateinit var videoSeekBar: GlobalSeekBar
    private lateinit var tvTotalPlayTime: TextView
    private lateinit var tvCurrentPlayTime: TextView
    private lateinit var ivSmallPlayButton: ImageView
    private var playing: Boolean = false

    /**
     * bindViews must run first, because the other two steps touch the lateinit views it assigns
     * and would throw otherwise.
     */
    init {
        bindViews()
        setupSeekBar()
        observeState()
    }

    private fun setupSeekBar() {
        videoSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Programmatic updates from updateProgress are skipped, so only real drags trigger
                // seeks.
                if (!fromUser) return
                // Passing false updates the label only, since the bar already shows the dragged
                // position.
                updateProgress(progress, false)
                playerControl?.seekTo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                playerControl?.setSeeking(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The final position is written back, seeking is cleared and one last seek is
                // sent; a drag that ends at 4500 ends with seekTo(4500).
                val progress = seekBar!!.progress
                updateProgress(progress, true)
                playerControl?.setSeeking(false)
                playerControl?.seekTo(progress)
            }
        })
    }

    private fun observeState() {
        videoState.getPlayingState().observe(owner) {
            // Only the value 1 counts as playing; the button is then told the opposite, with true
            // meaning paused.
            playing = it == 1
            updatePlayButton(!playing)
        }
        videoState.getPlayProgress().observe(owner) {
            updateProgress(it!!, true)
        }
        videoState.getVideoSource().observe(owner) {
            updateDuration(it!!)
        }
        videoState.getLoadingState().observe(owner) {
            if (it == true) {
                updatePlayButton(false)
            }
        }
    }

    /**
     * 绑定视图
     */
    private fun bindViews() {
        videoSeekBar = parent.findViewById(R.id.sb_video_seek_bar)
        tvTotalPlayTime = parent.findViewById(R.id.tv_video_total_time)
        tvCurrentPlayTime = parent.findViewById(R.id.tv_video_current_time)
        ivSmallPlayButton = parent.findViewById(R.id.iv_play_button)

        ivSmallPlayButton.setOnClickListener(this)
        flVideoPlayOrPause.setOnClickListener(this)
    }

    /**
     * 更新视频总时长
     */
    private fun updateDuration(mediaClip: MediaClip) {
        // The duration is truncated to Int and used as both the max and the range end, so progress
        // values share its units.
        val totalTime = mediaClip.trim.duration.toInt()
        tvTotalPlayTime.text = TimeFormat.formatElapsed(totalTime.toFloat())
        videoSeekBar.max = totalTime
        videoSeekBar.setRange(0, totalTime)
    }

    /**
     * 更新播放按钮状态
     */
    private fun updatePlayButton(isPlaying: Boolean) {
        ivSmallPlayButton.setImageResource(
            if (isPlaying) R.drawable.edit_play else R.drawable.ic_pause
        )
        // With true and a purchased state, the overlay visibility is left as it was; otherwise the
        // overlay is visible exactly when true.
        if (isPlaying && playerControl?.isPurchased() == true) return
        ViewUtils2.setVisible(ivVideoPlayOrPause, isPlaying)
    }

    /**
     * 更新播放进度
     */
    private fun updateProgress(progress: Int, seek: Boolean) {
        tvCurrentPlayTime.text = TimeFormat.formatElapsed(progress.toFloat())
        if (seek) videoSeekBar.progress = progress
    }

    /**
     * 处理点击事件
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_play_button -> {
                // The small button ignores clicks while isPlayingNow() is true; a null player
                // makes both buttons do nothing.
                if (playerControl?.isPlayingNow() == true) return
                if (playing) playerControl?.pause() else playerControl?.play()
            }

            R.id.fl_video_play_or_pause -> {
                if (playerControl?.isPurchased() == true) return
                if (playing) playerControl?.pause() else playerControl?.play()
            }
        }
    }
}
