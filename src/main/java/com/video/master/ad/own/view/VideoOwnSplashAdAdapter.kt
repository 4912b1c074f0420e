/*
 * Plays a video ad from the parent's file path with ExoPlayer and ties the player to the host
 * lifecycle. bind builds the player into the inflated PlayerView, starts playback, attaches the
 * parent to its container without a pending show, and grabs the last frame on a background thread.
 * The first rendered frame marks the parent rendered and fires the shown event, while a player
 * error hides the parent and reports a load failure. Once playback ends, pause and resume show the
 * saved last frame instead of controlling the player, and ON_DESTROY releases the player.
 */
package com.video.master.ad.own.view

import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.video.master.R
import com.video.master.ad.own.listener.AdEventListener

class VideoOwnSplashAdAdapter(parent: MediaOwnSplashAd) : BaseSplashAdAdapter(parent),
    LifecycleObserver {
    private var playerView: PlayerView? = null
    private var thumbnail: ImageView? = null
    private var player: SimpleExoPlayer? = null

    private var frame: Bitmap? = null
    /**
     * Becomes true when the player reaches STATE_ENDED, which switches pause and resume to showing
     * frame.
     */
    private var renderReady: Boolean = false

    private fun extractFrameAsync() {
        Thread {
            extractFrame()
        }.start()
    }

    /**
     * Reads the duration in milliseconds and asks for the frame at that time in microseconds,
     * which is the final frame; for 5000 ms it requests 5,000,000 µs. A missing or zero duration
     * leaves frame null.
     */
    private fun extractFrame() {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(parent.mediaFilePath)
            val value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val duration = value?.toInt() ?: 0
            if (duration == 0) {
                return
            }
            val videoBitmap = retriever.getFrameAtTime(duration * 1000L)
            frame = videoBitmap
        } catch (e: Exception) {
            // Failures, including a duration that cannot be parsed, are only logged and leave
            // frame unset.
            e.printStackTrace()
        } finally {
            // release runs in finally so the retriever is freed on every path, including the early
            // return.
            try {
                retriever.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Before playback ends, pausing only clears playWhenReady so the player keeps its position;
     * afterwards the last frame is painted on the thumbnail.
     */
    private fun pausePlayback() {
        try {
            if (renderReady){
                if (frame != null)
                    thumbnail?.setImageBitmap(frame)
            }else{
                player?.setPlayWhenReady(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun resumePlayback() {
        try {
            if (renderReady){
                if (frame != null)
                    thumbnail?.setImageBitmap(frame)
            }else{
                player?.setPlayWhenReady(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun bind(
        mediaContainer: FrameLayout, owner: LifecycleOwner?, listener: AdEventListener?
    ) {
        // Registering with the owner's lifecycle drives onPause, onResume and onDestroy; with a
        // null owner none of them is called.
        owner?.lifecycle?.addObserver(this)
        View.inflate(mediaContainer.context, R.layout.ad_own_splash_video, mediaContainer)
        playerView = mediaContainer.findViewById(R.id.exo_player_view)
        thumbnail = mediaContainer.findViewById(R.id.iv_thumbnail)

        //1.构造ExoPlayer
        val context = mediaContainer.context
        //创建播放数据的数据源
        val userAgent: String = Util.getUserAgent(context, "com.video.master")
        val dataSourceFactory = DefaultDataSourceFactory(
            context, userAgent
        )
        //3.创建播放器实例
        // 创建播放器实例
        val trackSelector = DefaultTrackSelector()
        player = SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build()
        //4.设置播放器和UI结合
        playerView?.apply {
            setShutterBackgroundColor(Color.BLACK)
            setControllerAutoShow(false)
            setUseController(false)
            // RESIZE_MODE_FILL stretches the video to fill the view, ignoring its aspect ratio.
            setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
            setPlayer(this@VideoOwnSplashAdAdapter.player)
        }
        //5.绑定数据到exoplayer
        //监听播放结束、首帧渲染和播放错误
        player?.addAnalyticsListener(object : AnalyticsListener {
            override fun onPlayerStateChanged(
                eventTime: AnalyticsListener.EventTime,
                playWhenReady: Boolean,
                playbackState: Int
            ) {
                // STATE_ENDED：播放结束，之后暂停/恢复时改为显示最后一帧
                if (playbackState == Player.STATE_ENDED) {
                    renderReady = true
                }
            }

            override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
                parent.adRenderSuccess = true
                // Shown is reported on the first rendered frame, which is why bind passes false to
                // setupConfigOnDisplaySuccess.
                parent.notifyAdShown()
            }

            override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: ExoPlaybackException) {
                parent.visibility = View.GONE
                parent.adRenderSuccess = false
                listener?.onAdLoadFailed()
            }

        })

        //从uri创建MediaSource
        val uri = Uri.parse(parent.mediaFilePath)
        val mediaSource: ProgressiveMediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        try {
            //prepare这个过程就是出图前的准备交给exoPlayer播放
            player?.apply {
                prepare(mediaSource)
                //6.开始播放
                setPlayWhenReady(true)
            }
            parent.setupConfigOnDisplaySuccess(false)
            extractFrameAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure while preparing hides the ad and clears the render flag but does not call
            // the listener.
            parent.visibility = View.GONE
            parent.adRenderSuccess= false
        }


    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        try {
            // Releasing frees the decoder and other player resources; afterwards the player must
            // not be reused.
            player?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        pausePlayback()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        resumePlayback()
    }

}
