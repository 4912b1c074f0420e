/*
 * Plays a bundled sample video, muted and looping, through a GPUImage pass-through filter onto a
 * GLSurfaceView for the theme-style intro page. setupPlayer builds the clip, the player and the
 * renderer. The player is configured only once GPUImage reports its SurfaceTexture, and each
 * decoded frame triggers a render. Fragment lifecycle callbacks prepare and release the player.
 * The host VipIntroduce activity's visibility callbacks pause and resume it, and shouldPlay
 * records the intended state. PlayerListener keeps the renderer's position in step with the
 * player, shifting every time it passes by OFFSET_MS.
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

class ThemeStyleIntroFragment : BaseFragment() {
    /**
     * Must run after the view exists, because it looks up the aspect layout and the GLSurfaceView
     * through view; onViewCreated calls it before onStart touches exoPlayer.
     */
    private fun setupPlayer(){
        var clips : MutableList<MediaClip> = ArrayList<MediaClip>()
        var clip = MediaClip(context, R.raw.subscribe_introduce_sample)
        // The scaled width over the scaled height sets the frame's aspect ratio; for example,
        // 720×1280 gives 0.5625.
        val ratio: Double =
            ((clip.videoInfo.getScaledWidth()).toDouble()) / (clip.videoInfo.getScaledHeight()).toDouble()
        clip.trim.setStartTime(0L)
        // The trim spans the whole clip, from 0 to getDuration() × 1000.
        clip.trim.setEndTime(clip.videoInfo.getDuration() * 1000)
        view?.findViewById<AspectFrameLayout>(R.id.theme_style_aspectFrameLayout)?.setAspectRatio(ratio)
        clips.add(clip)
        exoPlayer = ExoVideoPlayer(context)

        val gpuImage = GPUImage(context)
        gpuImage.setListener(object : GPUImageListener{
            // The player gets its output target, playlist and flags only here, so it cannot
            // prepare before the GL surface texture exists.
            override fun onSurfaceTextureCreated(surfaceTexture: SurfaceTexture?) {
                exoPlayer.setConfig(SurfaceTextureSource(surfaceTexture))
                exoPlayer.setPlaylist(clips)
                exoPlayer.setLooping(true)
                exoPlayer.setPlayWhenReady(true)
                exoPlayer.setMuted(true)
                exoPlayer.schedulePrepare(true)
            }

            override fun onFrameAvailable(timestamp: Long) {
                gpuImage.requestRender()
            }

            override fun onSurfaceChanged(width: Int, height: Int) {
            }


        })

        val filterGroup = FilterGroup()
        filterGroup.addFilter(PassThroughFilter())
        gpuImage.setFilter(filterGroup)
        gpuImage.setGLSurfaceView(view?.findViewById<GLSurfaceView>(R.id.glsurfaceview))
        gpuImage.setVideoSize(clip.videoInfo.getWidth(), clip.videoInfo.getHeight())
        gpuImage.setScaleType(GPUImageScaleType.NONE, false)
        gpuImage.setRotation(Rotation.fromInt((clip.videoInfo as VideoInfo).getRotation()))
        // The first-frame image stays as the surface background until onFirstFrameRender makes it
        // transparent.
        view?.findViewById<View>(R.id.glsurfaceview)?.background = ContextCompat.getDrawable(context!!, R.drawable.vip_video_first_frame)
        (this.getLifecycleActivity() as VipIntroduce).setListener(object : VipIntroduce.VisibilityListener{
            override fun onHidden() {
                // shouldPlay is recorded so that onStart and the first-frame sync respect whether
                // the page is currently shown.
                shouldPlay = false
                exoPlayer.pausePlayer()
            }

            override fun onVisible() {
                shouldPlay = true
                exoPlayer.resumePlayback()
            }

        })
        exoPlayer.setListener(PlayerListener(gpuImage, this))
    }

    private lateinit var exoPlayer : ExoVideoPlayer
    /**
     * The init block sets this to true, so a new fragment starts in the playing state.
     */
    private var shouldPlay: Boolean = false
    init {
        shouldPlay = true
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_vip_theme_style, container, false)
    }

    /**
     * onPause and onResume pair releaseForLegacyApi with prepareForLegacyApi, while onStart and
     * onStop pair the ModernApi variants.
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
        // Applying shouldPlay before preparing keeps a page that was hidden paused after a
        // restart.
        exoPlayer.setPlayWhenReady(shouldPlay)
        exoPlayer.prepareForModernApi()
    }

    override fun onStop() {
        super.onStop()
        exoPlayer.releaseForModernApi()
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        setupPlayer()
    }

    /**
     * A nested class that holds the fragment explicitly, to read its player and shouldPlay state
     * and to clear the surface background.
     */
    private class PlayerListener(private val gpuImage: GPUImage, fragment: ThemeStyleIntroFragment) :
            com.video.master.function.edit.player.PlayerListener() {
        private val fragment: ThemeStyleIntroFragment = fragment

        override fun onFirstFrameRender(position: Int) {
            super.onFirstFrameRender(position)
            // The renderer is synced to the player position plus OFFSET_MS, so position 0 becomes
            // 4100.
            gpuImage.syncPosition(position + OFFSET_MS, fragment.shouldPlay)
            fragment.view?.findViewById<View>(R.id.glsurfaceview)?.setBackgroundColor(Color.TRANSPARENT)
        }

        override fun onPlayNext(index: Int, isPeriodTransition: Boolean) {
            super.onPlayNext(index, isPeriodTransition)
            // Only a period transition resyncs the renderer here.
            if (isPeriodTransition) {
                gpuImage.syncPosition(
                        fragment.exoPlayer.getGlobalPosition() + OFFSET_MS,
                        fragment.exoPlayer.isPlaying()
                )
            }
        }

        override fun onSeekComplete() {
            super.onSeekComplete()
            // After a seek, and after a resume, the renderer takes the player's global position
            // and playing state again.
            gpuImage.syncPosition(
                    fragment.exoPlayer.getGlobalPosition() + OFFSET_MS,
                    fragment.exoPlayer.isPlaying()
            )
        }

        override fun onResumePlayer() {
            super.onResumePlayer()
            gpuImage.syncPosition(
                    fragment.exoPlayer.getGlobalPosition() + OFFSET_MS,
                    fragment.exoPlayer.isPlaying()
            )
        }

        override fun onVideoSizeChanged(
                width: Int,
                height: Int,
                degree: Int,
                isVideo: Boolean,
                minTimeStamp: Long,
                maxTimeStamp: Long
        ) {
            super.onVideoSizeChanged(
                    width,
                    height,
                    degree,
                    isVideo,
                    minTimeStamp,
                    maxTimeStamp
            )
            // Both times move by the same offset, e.g. maxTimeStamp 1000 becomes 5100.
            gpuImage.setPlayTime(
                    minTimeStamp + OFFSET_MS,
                    maxTimeStamp + OFFSET_MS
            )
        }
    }

    companion object {
        /**
         * Added to every position and time range handed to gpuImage, so the renderer and player
         * timelines stay offset by the same amount.
         */
        private const val OFFSET_MS = 4100L
    }
}
