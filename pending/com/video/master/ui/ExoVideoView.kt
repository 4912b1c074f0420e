/*
 * Hosts a GLSurfaceView from item_exo_video and plays video into it through an ExoVideoPlayer
 * whose frames are drawn by GPUImage. GPUImage owns the surface and leads the setup: when it
 * provides a SurfaceTexture, the player is configured with the clips playlist and started. After
 * that, each decoded frame makes GPUImage render again. The player's callbacks return here and
 * push position, playing state and progress into GPUImage. initView must run before setupPlayers,
 * because the GL view it finds is what GPUImage renders into.
 */
package com.video.master.ui

import android.content.Context
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.video.master.R
import com.video.master.application.WowApplication
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.player.ExoVideoPlayer
import com.video.master.function.edit.player.IMediaPlayerListener
import com.video.master.function.edit.player.MediaPlayerException
import com.video.master.function.edit.player.SurfaceTextureSource
import com.video.master.gpuimage.GPUImage
import com.video.master.gpuimage.GPUImageListener
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.PassThroughFilter
import com.video.master.gpuimage.scale.GPUImageScaleType

class ExoVideoView : FrameLayout, IMediaPlayerListener {
    private var itemView: View? = null
    private lateinit var viewHolder: ViewHolder

    private var clips = ArrayList<MediaClip>()
    var total: Int = 0
    private lateinit var exoPlayer: ExoVideoPlayer
    private lateinit var gpuImage: GPUImage
    private lateinit var gpuImageFilterGroup: FilterGroup

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    /**
     * Inflates the layout without attaching it and keeps its GLSurfaceView in a ViewHolder stored
     * as the view's tag. It then adds the layout as a child; the else branch reuses the holder
     * from an existing tag. setupPlayers follows, because it reads viewHolder.surfaceView.
     */
    private fun initView() {
        if (itemView == null) {
            viewHolder = ViewHolder()
            itemView = LayoutInflater.from(context).inflate(R.layout.item_exo_video, this, false)
            viewHolder.surfaceView = itemView?.findViewById(R.id.glsurfaceview)
            itemView?.tag = viewHolder
        } else {
            viewHolder = itemView?.tag as ViewHolder
        }
        this.addView(itemView)

        setupPlayers()
    }

    fun setupPlayers() {
        exoPlayer = ExoVideoPlayer(context)
        gpuImage = GPUImage(WowApplication.getApplication())
        // The player is only configured once GPUImage hands over a SurfaceTexture to decode into;
        // each frame update then asks GPUImage for a new render.
        gpuImage.setRenderListener(object : GPUImageListener {
            override fun onFrameUpdate(progress: Long) {
                gpuImage.requestRender()
            }

            override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture) {
                // The player decodes into GPUImage's texture and takes the clips list as its
                // playlist. It reports back to this view, loops, and starts playing as soon as
                // preparation finishes.
                exoPlayer.setConfig(SurfaceTextureSource(surfaceTexture))
                exoPlayer.setPlaylist(clips)
                exoPlayer.setListener(this@ExoVideoView)
                exoPlayer.setLooping(true)
                exoPlayer.setPlayWhenReady(true)
                exoPlayer.schedulePrepare(true)
            }

            override fun onSizeChange(width: Int, height: Int) {

            }

        })

        // The group holds only a PassThroughFilter, so frames are drawn without any effect.
        gpuImageFilterGroup = FilterGroup()
        gpuImageFilterGroup.addFilter(PassThroughFilter())

        gpuImage.setFilter(gpuImageFilterGroup)
        gpuImage.setGLSurfaceView(viewHolder.surfaceView)

        gpuImage.setScaleType(GPUImageScaleType.NONE, false)
    }

    /**
     * Pushes the player's position across the whole playlist, converted to Long, together with its
     * playing flag into GPUImage. It is called on resume, when the first clip starts and after
     * every seek.
     */
    private fun syncPlaybackPosition() {
        val currentDuration = exoPlayer.globalPosition
        gpuImage.updatePosition(currentDuration.toLong(), exoPlayer.isPlaying())
    }

    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        sampleAspectRatio: Int,
        scaleToFill: Boolean,
        position: Long,
        duration: Long
    ) {
        // Forwards the position and duration to GPUImage; the size and aspect arguments are not
        // used.
        gpuImage.updateProgress(position, duration)
    }

    override fun onPausePlayer() {

    }

    override fun onResumePlayer() {
        syncPlaybackPosition()
    }

    override fun onFirstFrameRender(bufferedPercentage: Int) {
        viewHolder.surfaceView?.setBackgroundColor(Color.TRANSPARENT);
    }

    override fun onPlayComplete() {

    }

    /**
     * Only the first clip's start resyncs GPUImage; later clip changes leave its position alone.
     */
    override fun onPlayNext(position: Int, isFirstPlay: Boolean) {
        if (isFirstPlay) {
            syncPlaybackPosition()
        }
    }

    override fun onSeekComplete() {
        exoPlayer.globalPosition
        // total is refreshed from the player only after a seek, so it stays 0 until the first seek
        // completes.
        total = exoPlayer.totalDuration
        syncPlaybackPosition()
    }

    override fun onProgressChanged(state: Int) {

    }

    override fun onLoadingStatusChanged(statue: IMediaPlayerListener.LoadingStatue?) {
    }

    override fun onPlayError(error: MediaPlayerException?) {
        "onPlayError===" + error
    }

    /**
     * findViewById returns null when the id is absent, which is why the field is nullable.
     */
    private class ViewHolder {
        var surfaceView: GLSurfaceView? = null
    }
}
