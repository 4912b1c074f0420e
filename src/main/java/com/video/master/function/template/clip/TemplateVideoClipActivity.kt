/*
 * Lets the user pick a time range from a local video, trims it, and returns the result to the
 * caller. start passes the path and duration as extras. onCreate wires the buttons, then reads the
 * extras to set the first selection, loop the first 10 seconds and load the keyframe strip. The
 * clip view's callbacks drive the player: one releases it, one rebuilds it clipped to the new
 * range, and one updates the duration label. The player field is null whenever playback has been
 * released, and onResume, togglePlayback and the clip callbacks rebuild it from the current
 * selection.
 */
package com.video.master.function.template.clip

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.video.master.R
import com.video.master.base.activity.BaseActivity
import com.video.master.common.ui.dialog.LoadingDialog
import com.video.master.databinding.ActivityTemplateVideoClipBinding
import com.video.master.function.template.entity.TemplateListData
import com.video.master.utils.ToastUtils2

import java.io.File

class TemplateVideoClipActivity : BaseActivity() {

    companion object {
        /**
         * Starts the screen for a result with request code 0xCC; the extras keys here must match
         * those read in initData.
         */
        fun start(
            context: Activity,
            videoPath: String,
            durationMillis: Long,
            minSecond: Long,
            maxSecond: Long,
            data: TemplateListData
        ) {
            val intent = Intent(context, TemplateVideoClipActivity::class.java)
            intent.putExtra("key_video_path", videoPath)
            intent.putExtra("key_min_second", minSecond)
            intent.putExtra("key_max_second", maxSecond)
            intent.putExtra("key_duration_millis", durationMillis)
            intent.putExtra("key_template_data", data)
            context.startActivityForResult(intent, 0xCC)
        }
    }

    private lateinit var binding: ActivityTemplateVideoClipBinding
    /**
     * Resolved lazily, so the first keyframe or trim request creates it through the
     * AndroidViewModel factory, which supplies the application.
     */
    private val viewModel: TemplateVideoViewModel by lazy {
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ViewModelProvider(this, factory)[TemplateVideoViewModel::class.java]
    }

    private var videoPath: String? = null
    /**
     * Total length in milliseconds from the intent; every progress-to-time conversion scales by
     * it, and it stays 0 when no path is given.
     */
    private var durationMillis: Long = 0
    /**
     * Null whenever playback has been released; onResume and togglePlayback take null as the cue
     * to build a new player from the current selection.
     */
    private var player: SimpleExoPlayer? = null

    private var resultVideoPath: String? = null
    /**
     * One dialog shared by keyframe loading and trimming; each path dismisses it on both success
     * and error.
     */
    private val loadingDialog: LoadingDialog = LoadingDialog()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_template_video_clip
        )
        initViews()
        initData()
    }

    private fun initData() {
        val videoPath = intent.getStringExtra("key_video_path")
        if (videoPath != null) {
            this.videoPath = videoPath

            durationMillis = intent.getLongExtra("key_duration_millis", 0)

            val maxTime = 10
            // maxTime is in seconds, so endProgress is the share of the video that 10 s covers.
            // For 45500 ms, 45500 / 1000 truncates to 45 and endProgress = 10 / 45 ≈ 0.222. Below
            // 1000 ms the divisor is 0 and the float result is infinite.
            val endProgress = maxTime * 1F / (durationMillis / 1000)
            // Posted so the clip view has been laid out before its end handle is placed.
            binding.clipView.post {
                binding.clipView.setEndProgress(endProgress)
            }

            // ClippingMediaSource takes microseconds, so 10 * 1000 * 1000 plays the first 10
            // seconds, matching the initial endProgress.
            startPlayback(videoPath, 0, 10 * 1000 * 1000L)
            generateKeyframes(videoPath, durationMillis)
        }
        // The first callback drops the player, the second rebuilds it clipped to the new start and
        // end progress, and the third shows the selected length in whole seconds.
        binding.clipView.setOnClipListener({ start, end ->
            releasePlayer()
        }, { start, end ->
            var videoPath = videoPath
            if (videoPath != null)
                startPlayback(videoPath, progressToMillis(start), progressToMillis(end))
        }, { startProgress, endProgress ->
            val duration = endProgress - startProgress
            binding.tvCurDuration.text =
                "${getString(R.string.magic_select_tip)} ${progressToSeconds(duration)}s"
        })
    }

    private fun initViews() {
        binding.ivBack.setOnClickListener {
            onBackPressed()
        }
        binding.tvTrim.setOnClickListener {
            // Playback is released and the dialog shown before cutting; the selection goes out as
            // truncated whole seconds, so progress 0.222 of 45500 ms becomes 10.
            videoPath?.let {
                releasePlayer()
                loadingDialog.showSafely(supportFragmentManager)
                viewModel.cutVideo2(
                    it,
                    progressToSeconds(binding.clipView.getStartProgress()),
                    progressToSeconds(binding.clipView.getEndProgress())
                ).subscribe({ result ->
                    resultVideoPath = result
                    val intent = Intent()
                    intent.putExtra("key_result_video_path", result)
                    intent.putExtra(
                        "key_result_start_second",
                        progressToSeconds(binding.clipView.getStartProgress())
                    )
                    intent.putExtra(
                        "key_result_end_second",
                        progressToSeconds(binding.clipView.getEndProgress())
                    )
                    // 2042 marks a finished trim and 2041 a cancel by back, so the caller tells
                    // them apart by result code.
                    setResult(2042, intent)
                    loadingDialog.dismiss()
                    finish()
                }, { error ->
                    loadingDialog.dismiss()
                    ToastUtils2.show(this, error.toString())
                })
            }
        }
        binding.tvCurDuration.text = "${getString(R.string.magic_select_tip)} 10s"
        binding.videoView.videoSurfaceView?.setOnClickListener { togglePlayback() }
        binding.ivPlay.setOnClickListener { togglePlayback() }
    }

    override fun onBackPressed() {
        setResult(2041)
        finish()
    }

    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pauses only when actually playing and leaves the play icon alone, so onResume can read
        // the icon to know whether playback was running.
        if (isPlaying()) {
            player?.setPlayWhenReady(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // A null player is rebuilt on the current selection; otherwise a hidden play icon means it
        // was playing before the pause and is resumed, while a visible one leaves it paused.
        if (player == null) {
            val path = videoPath ?: return
            startPlayback(path, progressToMillis(binding.clipView.getStartProgress()), progressToMillis(binding.clipView.getEndProgress()))
        } else if (binding.ivPlay.isGone) {
            player?.setPlayWhenReady(true)
        }
    }

    private fun startPlayback(path: String, startTimeMillis: Long, endTimeMillis: Long) {
        // An empty path is ignored and leaves any current player as it is.
        if (path.isNotEmpty()) {
            // Releasing first keeps one player at a time; the icon is hidden afterwards because
            // releasePlayer shows it.
            releasePlayer()
            binding.ivPlay.isVisible = false
            val dataSourceFactory =
                DefaultDataSourceFactory(
                    this,
                    Util.getUserAgent(this, "com.google.android.exoplayer2")
                )
            val mediaSource =
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.fromFile(File(path)))

            val clipSource = ClippingMediaSource(mediaSource, startTimeMillis, endTimeMillis)

            val trackSelector = DefaultTrackSelector()
            player = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build()
            binding.videoView.player = player
            // Repeat-all loops the clipped range instead of stopping at its end.
            player?.setRepeatMode(Player.REPEAT_MODE_ALL)

            player?.setPlayWhenReady(true)
            player?.playbackParameters?.speed
            player?.addListener(object : Player.EventListener {
                override fun onPlayerError(error: ExoPlaybackException) {
                    error.printStackTrace()
                    Log.e("TemplateVideoClip", "onPlayerError: ", error)
                }
            })
            // Preparing last means the error listener is attached before loading starts.
            player?.prepare(clipSource)
        }
    }

    private fun togglePlayback() {
        // No player rebuilds one on the current selection, a playing player pauses and shows the
        // icon, and any other state resumes and hides it.
        if (player == null) {
            videoPath?.let {
                val startTimeMillis = progressToMillis(binding.clipView.getStartProgress())
                val endTimeMillis = progressToMillis(binding.clipView.getEndProgress())
                startPlayback(it, startTimeMillis, endTimeMillis)
            }
        } else if (isPlaying()) {
            player?.setPlayWhenReady(false)
            binding.ivPlay.isVisible = true
        } else {
            player?.setPlayWhenReady(true)
            binding.ivPlay.isVisible = false
        }
    }

    private fun isPlaying() =
        player?.let {
            // Idle and ended both count as not playing, whatever playWhenReady says.
            it.playbackState != Player.STATE_ENDED && it.playbackState != Player.STATE_IDLE && it.playWhenReady
        } ?: false

    private fun progressToMillis(progress: Float): Long {
        // The result is in microseconds, the unit ClippingMediaSource takes: progress 0.5 of 45500
        // ms gives 22,750,000.
        return (durationMillis * progress * 1000).toLong()
    }

    private fun progressToSeconds(progress: Float): Long {
        // Truncates toward zero: progress 0.222 of 45500 ms is 10100.1 ms, giving 10.
        return (durationMillis * progress / 1000).toLong()
    }

    private fun releasePlayer() {
        // Nulling the field after release is what the null checks in onResume and togglePlayback
        // rely on.
        binding.ivPlay.isVisible = true
        player?.release()
        player = null
    }

    private fun generateKeyframes(videoPath: String, durationMillis: Long) {
        // Posted so the keyframes rect has its laid-out size before frame sizes are derived from it.
        binding.clipView.post {
            loadingDialog.showSafely(supportFragmentManager)
            // Each frame gets an equal share of the strip width, so a 900 px wide rect with 9
            // frames asks for 100 px frames at the rect's height.
            val count = binding.clipView.getPerfectKeyframesCount()
            val height = binding.clipView.getKeyframesRect().height().toInt()
            val frameWidth = (binding.clipView.getKeyframesRect().width() / count).toInt()

            // On success the frames go straight to the clip view; either outcome dismisses the
            // shared loading dialog.
            viewModel.extractFrameList(videoPath, frameWidth, height, durationMillis, count).subscribe({ list ->
                binding.clipView.setKeyframes(list)
                loadingDialog.dismiss()
            }, { error ->
                loadingDialog.dismiss()
                Log.e("TemplateVideoClip", "extractFrameList: ", error)
                ToastUtils2.show(this, error.toString())
            })
        }
    }
}
