/*
 * Loops a bundled video through a GPU rendering pipeline: GPUImage creates a SurfaceTexture,
 * ExoVideoPlayer decodes into it, and each new frame triggers a render through a single
 * pass-through filter. setupPlayer, called from onViewCreated, sizes the aspect frame from the
 * clip and builds both objects, but configures and prepares the player only once GPUImage reports
 * its texture. The player is prepared and released in pairs that follow the lifecycle (start/stop
 * and resume/pause), and window focus changes pause or resume it. Player callbacks keep GPUImage's
 * play state and progress in step and clear the surface background at the first frame.
 */
package com.video.master.subscribe.festival.easter

import android.graphics.Color
import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.application.WowApplication
import com.video.master.av.play.AspectFrameLayout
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
import com.video.master.gpuimage.util.Rotation
import java.util.ArrayList

class EasterVideoFragment : Fragment(), IMediaPlayerListener {

    companion object {
        /**
         * Argument key under which newInstance stores the raw video id.
         */
        const val VideoRaw = "VideoRaw"

        fun newInstance(videoRaw: Int): EasterVideoFragment {
            val videoFragment = EasterVideoFragment()
            val bundle = Bundle()
            bundle.putInt(VideoRaw, videoRaw)
            videoFragment.arguments = bundle
            return videoFragment
        }
    }

    private lateinit var gpuImage: GPUImage
    private lateinit var exoPlayer: ExoVideoPlayer
    private lateinit var gpuImageFilterGroup: FilterGroup

    /**
     * Starts true so playback can resume before any focus callback arrives.
     */
    private var windowFocused = true

    private fun playIfFocused() {
        if (windowFocused) {
            exoPlayer.resumePlayback()
        }
    }

    /**
     * Losing focus pauses at once; regaining it resumes through playIfFocused.
     */
    private fun setWindowFocused(focused: Boolean) {
        windowFocused = focused
        if (focused) {
            playIfFocused()
        } else if (!focused) {
            exoPlayer.pausePlayer()
        }
    }

    private fun setupPlayer() {
        if (context == null) {
            return
        }
        val clipList = ArrayList<MediaClip>()
        val videoClips = MediaClip(context, R.raw.empty_video)
        // Width over height of the scaled video, e.g. 1280 by 720 gives about 1.78.
        val aspectRatio = videoClips.videoInfo.getScaledWidth().toDouble() / videoClips.videoInfo.getScaledHeight().toDouble()

        // The view is set by the time onViewCreated calls this, so the `!!` holds there.
        view?.findViewById<AspectFrameLayout>(ResourceIds.aspectFrameLayout)!!.setAspectRatio(aspectRatio)
        clipList.add(videoClips)
        exoPlayer = ExoVideoPlayer(context)
        gpuImage = GPUImage(WowApplication.getApplication())
        gpuImage.setListener(object : GPUImageListener {
            // The output surface is set before the playlist, and prepare is scheduled last with
            // play-when-ready and looping on, so playback starts once preparation finishes.
            override fun onSurfaceTextureCreated(surfaceTexture: SurfaceTexture) {
                exoPlayer.setConfig(SurfaceTextureSource(surfaceTexture))
                exoPlayer.setPlaylist(clipList)
                exoPlayer.setListener(this@EasterVideoFragment)
                exoPlayer.setLooping(true)
                exoPlayer.setPlayWhenReady(true)
                exoPlayer.schedulePrepare(true)
            }

            override fun onFrameAvailable(timestamp: Long) {
                // Requests one redraw for each frame the texture receives.
                gpuImage.requestRender()
            }

            override fun onSizeChanged(width: Int, height: Int) {

            }
        })
        gpuImageFilterGroup = FilterGroup()
        gpuImageFilterGroup.addFilter(PassThroughFilter())
        gpuImage.setFilter(gpuImageFilterGroup)
        gpuImage.setGLSurfaceView(view?.findViewById(ResourceIds.glsurfaceview))
        // The image size uses the unscaled dimensions, while the aspect ratio above uses the
        // scaled ones.
        gpuImage.setImageSize(videoClips.videoInfo.getWidth(), videoClips.videoInfo.getHeight())
        gpuImage.setScaleType(GPUImageScaleType.NONE, false)
        gpuImage.setRotation(Rotation.fromInt(videoClips.videoInfo.getTrimEnd()))
    }

    private fun syncFrameTime() {
        // Hands GPUImage the player's global position and playing flag; called on both pause and
        // resume.
        gpuImage.syncPlayState(exoPlayer.getGlobalPosition().toLong(), exoPlayer.isPlaying())
    }


    override fun onLoadingStatusChanged(statue: IMediaPlayerListener.LoadingStatue) {

    }

    override fun onResumePlayer() {
        syncFrameTime()
    }

    override fun onPlayComplete() {

    }

    override fun onVideoSizeChanged(index: Int, total: Int, percent: Int, isLoading: Boolean, position: Long, duration: Long) {
        // Forwards position and duration as render progress.
        gpuImage.updateProgress(position, duration)
    }

    override fun onSeekComplete() {

    }

    override fun onFirstFrameRender(index: Int) {
        // The surface keeps its layout background until the first frame is drawn.
        if (view?.findViewById<View>(ResourceIds.glsurfaceview) != null)
            view?.findViewById<GLSurfaceView>(ResourceIds.glsurfaceview)?.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onPausePlayer() {
        syncFrameTime()
    }

    override fun onProgressChanged(position: Int) {

    }

    override fun onPlayNext(index: Int, isPeriodTransition: Boolean) {

    }

    override fun onPlayError(exception: MediaPlayerException) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply { getInt(VideoRaw) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subscribe_video_only, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Paired with prepareForLegacyApi in onResume.
        exoPlayer.releaseForLegacyApi()
    }

    override fun onResume() {
        super.onResume()
        exoPlayer.prepareForLegacyApi()
    }

    override fun onStart() {
        super.onStart()
        // Paired with releaseForModernApi in onStop.
        exoPlayer.prepareForModernApi()
    }

    override fun onStop() {
        super.onStop()
        exoPlayer.releaseForModernApi()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.viewTreeObserver.addOnWindowFocusChangeListener { hasFocus -> setWindowFocused(hasFocus) }
        setupPlayer()
    }
}
