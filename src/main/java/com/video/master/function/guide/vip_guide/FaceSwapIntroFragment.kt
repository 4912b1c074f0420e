/*
 * Plays a bundled face-swap clip as a VIP intro, muted and looping. ExoVideoPlayer decodes into a
 * SurfaceTexture that GPUImage draws onto a GLSurfaceView. initPlayer runs from onViewCreated and
 * must run before onStart, because the lifecycle callbacks use the lateinit exoPlayer. The host
 * activity's visibility callbacks set shouldPlay, and FaceSwapPlayerListener reads shouldPlay and
 * exoPlayer to keep GPUImage's playback state in step with the player.
 */
package com.video.master.function.guide.vip_guide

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
import com.video.master.base.fragment.BaseFragment
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.data.VideoInfo
import com.video.master.function.edit.player.ExoVideoPlayer
import com.video.master.function.edit.player.SurfaceTextureSource
import com.video.master.function.guide.VipIntroduce
import com.video.master.gpuimage.GPUImage
import com.video.master.gpuimage.GPUImageListener
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.PassThroughFilter
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.video.master.gpuimage.util.Rotation

class FaceSwapIntroFragment : BaseFragment() {
    internal lateinit var exoPlayer: ExoVideoPlayer
    /**
     * Records whether playback should run. The host's visibility callbacks set it and onStart
     * reapplies it, so a page hidden before a stop is not told to play when it starts again.
     */
    internal var shouldPlay = true

    // Plays the intro clip in a loop, rendered through GPUImage onto the GLSurfaceView
    private fun initPlayer() {
        val playlist = ArrayList<MediaClip>()
        val clip = MediaClip(context, R.raw.sub_banner_face_swap)
        // Width over height sets the container's aspect ratio; for example, a 720x1280 clip gives
        // 0.5625.
        val ratio = clip.videoInfo.getWidth()
                .toDouble() / clip.videoInfo.getHeight()
        clip.trim.setStartTime(0)
        clip.trim.setEndTime(clip.videoInfo.getDuration() * 1000)
        requireView().findViewById<AspectFrameLayout>(ResourceIds.theme_style_aspectFrameLayout).setAspectRatio(ratio)
        playlist.add(clip)
        exoPlayer = ExoVideoPlayer(context)
        val gpuImage = GPUImage(context)

        gpuImage.setListener(object : GPUImageListener {
            // The player is configured only once GPUImage has a surface texture to decode into, so
            // playback cannot begin before the GL side exists.
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture) {
                exoPlayer.setConfig(SurfaceTextureSource(surface))
                exoPlayer.setPlaylist(playlist)
                exoPlayer.setLooping(true)
                exoPlayer.setPlayWhenReady(true)
                exoPlayer.setMuted(true)
                exoPlayer.schedulePrepare(true)
            }

            override fun onSurfaceSizeChanged(width: Int, height: Int) {

            }

            // Each decoded frame requests one redraw of the GL view.
            override fun onFrameAvailable(timestamp: Long) {
                gpuImage.requestRender()
            }
        })
        // A group holding only a pass-through filter draws the frames unchanged.
        val group = FilterGroup()
        group.addFilter(PassThroughFilter())
        gpuImage.setFilter(group)
        gpuImage.setGLSurfaceView(requireView().findViewById(ResourceIds.glsurfaceview))
        gpuImage.setImageDimensions(clip.videoInfo.getWidth(),
                clip.videoInfo.getHeight())
        gpuImage.setScaleType(GPUImageScaleType.NONE, false)
        // The rotation is taken from the clip's own metadata value.
        gpuImage.setRotation(
                Rotation.fromInt((clip.videoInfo as VideoInfo).getRotation()))
        // This placeholder stays until FaceSwapPlayerListener clears it on the first rendered
        // frame.
        requireView().findViewById<GLSurfaceView>(ResourceIds.glsurfaceview).background = ContextCompat.getDrawable(requireContext(), R.drawable.vip_video_first_frame)

        (lifecycleActivity as VipIntroduce).setListener(object : VipIntroduce.VisibilityListener {
            // The cast above requires the host activity to be a VipIntroduce, and any other host
            // fails there. Visibility changes update shouldPlay before they resume or pause the
            // player.
            override fun onVisible() {
                shouldPlay = true
                exoPlayer.resumePlayback()
            }

            override fun onHidden() {
                shouldPlay = false
                exoPlayer.pausePlayer()
            }
        })
        exoPlayer.setListener(FaceSwapPlayerListener(gpuImage, this@FaceSwapIntroFragment))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vip_face_swap, container, false)
    }

    /**
     * The legacy prepare/release pair runs in onResume/onPause, and the modern pair runs in
     * onStart/onStop, so each pair stays on one lifecycle level.
     */
    override fun onPause() {
        super.onPause()
        exoPlayer.releaseForLegacyApi()
    }

    override fun onResume() {
        super.onResume()
        exoPlayer.prepareForLegacyApi()
    }

    override fun onStart() {
        super.onStart()
        exoPlayer.setPlayWhenReady(shouldPlay)
        exoPlayer.prepareForModernApi()
    }

    override fun onStop() {
        super.onStop()
        exoPlayer.releaseForModernApi()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPlayer()
    }
}
