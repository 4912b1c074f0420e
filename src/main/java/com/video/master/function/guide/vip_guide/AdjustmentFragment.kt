/*
 * Plays a bundled demo clip, muted and looping, through GPUImage onto a GLSurfaceView on the VIP
 * introduction screen. setupPlayer is called from onViewCreated and wires the pieces together.
 * GPUImage creates a SurfaceTexture, only then does the player get that surface and its playlist,
 * and each decoded frame asks GPUImage to render. Every time position handed to GPUImage has
 * OFFSET_MS added, so the renderer's timeline stays shifted by the same 4100 ms in every sync
 * path. The host activity's visibility callbacks and the fragment lifecycle pause, resume, prepare
 * and release the player, and playbackEnabled remembers whether the guide page is showing.
 */
package com.video.master.function.guide.vip_guide

import android.graphics.Color
import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.av.play.AspectFrameLayout
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.data.VideoInfo
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.player.ExoVideoPlayer
import com.video.master.function.edit.player.PlayerListener
import com.video.master.function.edit.player.SurfaceTextureSource
import com.video.master.function.guide.VipIntroduce
import com.video.master.gpuimage.GPUImage
import com.video.master.gpuimage.GPUImageListener
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.PassThroughFilter
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.video.master.gpuimage.util.Rotation

class AdjustmentFragment : VideoEditBaseFragment() {
    private lateinit var exoPlayer: ExoVideoPlayer
    /**
     * This is true while the host page is visible. It decides whether playback starts in onStart
     * and whether GPUImage runs after the first frame.
     */
    private var playbackEnabled = true

    companion object {

        private const val OFFSET_MS = 4100L

        fun getOffsetMs(): Long {
            return OFFSET_MS
        }
    }

    private fun setupPlayer() {
        val playlist = ArrayList<MediaClip>()
        val clip = MediaClip(context, R.raw.speed_video)

        // The width-to-height ratio comes from the scaled size; for example, 1280 by 720 gives
        // about 1.78. This ratio sizes the aspect frame, while GPUImage below gets the unscaled
        // size.
        val ratio = clip.videoInfo.getScaledWidth() * 1.0 / clip.videoInfo.getScaledHeight()

        clip.trim.setStartTime(0L)
        clip.trim.setEndTime(11900000L)


        // The fragment's view is already set when onViewCreated runs, so these lookups find their
        // views when setupPlayer is called from there.
        val frameLayout = view?.findViewById<View>(ResourceIds.theme_style_aspectFrameLayout) as AspectFrameLayout
        frameLayout.setAspectRatio(ratio)

        playlist.add(clip)
        exoPlayer = ExoVideoPlayer(context)

        val mGPUImage = GPUImage(context)
        mGPUImage.setListener(object : GPUImageListener {

            // The player can only output once this texture exists, so its configuration and
            // prepare run here rather than directly in setupPlayer.
            override fun onSurfaceTextureCreated(surfaceTexture: SurfaceTexture?) {
                exoPlayer.setConfig(SurfaceTextureSource(surfaceTexture))
                exoPlayer.setPlaylist(playlist)
                exoPlayer.setLooping(true)
                exoPlayer.setPlayWhenReady(true)
                exoPlayer.setMuted(true)
                exoPlayer.schedulePrepare(true)

            }

            override fun onFrameAvailable(time: Long) {
                // Each new decoded frame triggers one render pass.
                mGPUImage.requestRender()
            }

            override fun onSurfaceChanged(width: Int, height: Int) {

            }
        })

        val filterGroup = FilterGroup()

        filterGroup.addFilter(PassThroughFilter())
        mGPUImage.setFilter(filterGroup)


        mGPUImage.setGLSurfaceView(view?.findViewById<View>(ResourceIds.glsurfaceview) as GLSurfaceView?)

        mGPUImage.setVideoSize(
            clip.videoInfo.getWidth(),
            clip.videoInfo.getHeight()
        )

        mGPUImage.setScaleType(GPUImageScaleType.NONE, false)
        // Rotation follows the clip's metadata. The next line sets a still first-frame image as
        // the GL view's background, and it stays until onFirstFrameRender makes the background
        // transparent.
        mGPUImage.setRotation(Rotation.fromInt((clip.videoInfo as VideoInfo).getRotation()))
        (view?.findViewById<View>(ResourceIds.glsurfaceview) as GLSurfaceView).background = ContextCompat.getDrawable(context!!, R.drawable.vip_video_first_frame)

        // The host activity must implement VipIntroduce. Its callbacks pause or resume the player
        // and update playbackEnabled.
        val introduce = getLifecycleActivity() as VipIntroduce

        introduce.setListener(object : VipIntroduce.VisibilityListener {
            override fun onHidden() {
                playbackEnabled = false
                exoPlayer.pausePlayer()
            }

            override fun onVisible() {
                playbackEnabled = true
                exoPlayer.resumePlayback()
            }

        })

        exoPlayer.setListener(object : PlayerListener() {
            override fun onVideoSizeChanged(
                width: Int,
                height: Int,
                degree: Int,
                isVideo: Boolean,
                minTimeStamp: Long,
                maxTimeStamp: Long
            ) {
                super.onVideoSizeChanged(width, height, degree, isVideo, minTimeStamp, maxTimeStamp)
                // Both ends of the clip get the same offset, so GPUImage sees a timeline shifted
                // by 4100 ms.
                mGPUImage.updateProgress(
                    minTimeStamp + AdjustmentFragment.getOffsetMs(),
                    maxTimeStamp + AdjustmentFragment.getOffsetMs()
                )
            }

            override fun onFirstFrameRender(position: Int) {
                super.onFirstFrameRender(position)
                // This uses playbackEnabled rather than the player's state, so a page hidden
                // before the first frame keeps GPUImage paused. The placeholder background is then
                // cleared so the rendered video shows.
                mGPUImage.syncPosition(
                    position + AdjustmentFragment.getOffsetMs(), playbackEnabled
                )
                this@AdjustmentFragment.view?.findViewById<GLSurfaceView>(ResourceIds.glsurfaceview)
                    ?.setBackgroundColor(Color.TRANSPARENT)
            }

            override fun onPlayNext(index: Int, isPeriodTransition: Boolean) {
                super.onPlayNext(index, isPeriodTransition)
                // GPUImage is resynced here only when isPeriodTransition is true. This handler and
                // the resume and seek handlers all pass the player's actual playing state.
                if (isPeriodTransition) {
                    val pos = exoPlayer.getGlobalPosition() + AdjustmentFragment.getOffsetMs()
                    mGPUImage.syncPosition(pos, exoPlayer.isPlaying())
                }
            }

            override fun onResumePlayer() {
                super.onResumePlayer()
                val pos = exoPlayer.getGlobalPosition() + AdjustmentFragment.getOffsetMs()
                mGPUImage.syncPosition(pos, exoPlayer.isPlaying())
            }

            override fun onSeekComplete() {
                super.onSeekComplete()
                val pos = exoPlayer.getGlobalPosition() + AdjustmentFragment.getOffsetMs()
                mGPUImage.syncPosition(pos, exoPlayer.isPlaying())
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_vip_adjustment, container, false)
    }

    override fun onPause() {
        super.onPause()
        exoPlayer.releaseForLegacyApi()
    }

    override fun onResume() {
        super.onResume()
        exoPlayer.prepareForLegacyApi()
    }

    /**
     * exoPlayer is created in setupPlayer during onViewCreated, which the fragment lifecycle runs
     * before onStart, so it is set for all four lifecycle calls. The modern pair runs on start and
     * stop, and the legacy pair on resume and pause.
     */
    override fun onStart() {
        super.onStart()
        // Playback restarts only if the page was visible, so returning to a hidden guide page
        // stays paused.
        exoPlayer.setPlayWhenReady(playbackEnabled)
        exoPlayer.prepareForModernApi()
    }

    override fun onStop() {
        super.onStop()
        exoPlayer.releaseForModernApi()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPlayer()
    }
}
