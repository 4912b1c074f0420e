/*
 * Plays a bundled clip, muted and looping, through a GPUImage render pipeline into a GLSurfaceView
 * that is sized to the clip's aspect ratio, with a header and description text above it.
 * setupPlayer builds both the player and the renderer, but the player is configured and prepared
 * only once GPUImage reports its SurfaceTexture, and each decoded frame then requests a render.
 * The lifecycle hooks touch the player only after setupPlayer has assigned it: the legacy
 * prepare/release pair runs in onResume/onPause and the modern pair in onStart/onStop. A VIP-intro
 * visibility listener pauses or resumes playback and records vipShown, which onStart reuses as
 * play-when-ready. Player events push timeline and progress values into GPUImage, shifted by
 * startOffset.
 */
package com.video.master.function.advance.fragment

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
import com.video.master.base.fragment.BaseFragment
import com.video.master.function.advance.main.FunctionAdvanceActivity
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.data.VideoInfo
import com.video.master.function.edit.player.ExoVideoPlayer
import com.video.master.function.edit.player.PlayerListener
import com.video.master.function.edit.player.SurfaceTextureSource
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.function.guide.VipIntroduce
import com.video.master.function.home.HomePageManager
import com.video.master.gpuimage.GPUImage
import com.video.master.gpuimage.GPUImageListener
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.PassThroughFilter
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.video.master.gpuimage.util.Rotation

/**
 * Open so subclasses can swap the layout, text or player setup; if an override of setupPlayer
 * never assigns exoPlayer, every lifecycle hook below skips its player call.
 */
open class AdvanceDefaultFragment : BaseFragment() {

    private lateinit var exoPlayer: ExoVideoPlayer
    /**
     * Starts false, so a restart through onStart does not auto-play until the VIP intro has
     * reported itself visible.
     */
    private var vipShown = false

    /**
     * Refreshes the header, then fills the second title and body from string resources; the !!
     * calls throw if the view or activity is gone, so call it only while the view exists.
     */
    open fun updateTitleText(){
        updateHeaderTitle()
        view?.findViewById<SpecifiedLightTextView>(ResourceIds.advanceGlitchTitle2)!!.setText(lifecycleActivity!!.resources.getText(R.string.function_advance_tender_editing_style))
        view?.findViewById<SpecifiedLightTextView>(ResourceIds.advanceGlitchContent)!!.setText(lifecycleActivity!!.resources.getText(R.string.function_advance_default_concont))

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_advance_default_theme_style, container, false)
    }

    override fun onPause() {
        super.onPause()
        if (::exoPlayer.isInitialized) exoPlayer.releaseForLegacyApi()
    }

    override fun onResume() {
        super.onResume()
        if (::exoPlayer.isInitialized) exoPlayer.prepareForLegacyApi()
    }

    override fun onStart() {
        super.onStart()
        if (::exoPlayer.isInitialized) {
            // Play-when-ready is set before prepare, so the restarted player picks up the VIP
            // state instead of the unconditional true set when the surface first arrived.
            exoPlayer.setPlayWhenReady(vipShown)
            exoPlayer.prepareForModernApi()
        }
    }

    override fun onStop() {
        super.onStop()
        if (::exoPlayer.isInitialized) exoPlayer.releaseForModernApi()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Title first, then player setup; both read views, so this must run after inflation.
        updateHeaderTitle()
        setupPlayer()
    }

    fun updateHeaderTitle(){
        // Throws if the inflated layout lacks this id, which binds subclasses that keep this call
        // to provide it.
        view?.findViewById<SpecifiedBoldTextView?>(ResourceIds.advanceGlitchTitle)!!.text = HomePageManager.weekdayText
    }

    open fun setupPlayer() {
        var mediaClips = ArrayList<MediaClip>()
        var mediaClip = MediaClip(context, R.raw.function_advance_mv)
        // Uses the scaled size, e.g. 1080 by 1920 gives 0.5625, so the frame layout matches the
        // clip's displayed proportions.
        var aspect = mediaClip.videoInfo.scaledWidth.toDouble() / mediaClip.videoInfo.scaledHeight
        val aspectFrameLayout = view?.findViewById<AspectFrameLayout?>(ResourceIds.aspectFrameLayout)
        aspectFrameLayout!!.setAspectRatio(aspect)
        mediaClips.add(mediaClip)

        // From here the isInitialized checks in the lifecycle hooks pass.
        exoPlayer = ExoVideoPlayer(context)

        val gpuImage = GPUImage(context)
        gpuImage.setRenderListener(object : GPUImageListener {
            // The player can only target a surface once GL has created it, so all playback setup
            // waits for this callback.
            override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture) {
                exoPlayer.setConfig(SurfaceTextureSource(surfaceTexture))
                exoPlayer.setPlaylist(mediaClips)
                exoPlayer.setLooping(true)
                exoPlayer.setPlayWhenReady(true)
                exoPlayer.setMuted(true)
                exoPlayer.schedulePrepare(true)
            }

            override fun onFrameUpdated(timestamp: Long) {
                // Render on demand: each decoded frame triggers exactly one redraw.
                gpuImage.requestRender()
            }

            override fun onSizeChanged(width: Int, height: Int) {}
        })

        val filterGroup = FilterGroup()
        filterGroup.addFilter(PassThroughFilter())
        gpuImage.setFilter(filterGroup)
        gpuImage.setGLSurfaceView(view?.findViewById(ResourceIds.glsurfaceview))
        // The image size takes the raw dimensions while the aspect ratio above takes the scaled
        // ones; the rotation read from the clip's metadata is applied separately.
        gpuImage.setImageSize(mediaClip.videoInfo.width, mediaClip.videoInfo.height)
        gpuImage.setScaleType(GPUImageScaleType.NONE, false)
        gpuImage.setRotation(Rotation.fromInt((mediaClip.videoInfo as VideoInfo).rotation));

        // A still first frame covers the surface until real video arrives; onFirstFrameRender
        // clears it to transparent.
        view?.findViewById<GLSurfaceView?>(ResourceIds.glsurfaceview)!!.setBackground(
            ContextCompat.getDrawable(context!!, R.drawable.advance_video_first_frame)
        )

        (lifecycleActivity as FunctionAdvanceActivity).setVipIntroListener(object : VipIntroduce.VisibilityListener {
            // vipShown is also read in onStart, so it must be updated before the player is paused
            // or resumed.
            override fun onHidden() {
                vipShown = false
                exoPlayer.pausePlayer()
            }

            override fun onVisible() {
                vipShown = true
                exoPlayer.resumePlayback()
            }
        })

        exoPlayer.setListener(object : PlayerListener() {
            override fun onVideoSizeChanged(width: Int, height: Int, degree: Int,
                                         isVideo: Boolean, minTimeStamp: Long, maxTimeStamp: Long) {
                super.onVideoSizeChanged(width, height, degree, isVideo, minTimeStamp, maxTimeStamp)
                // The timeline bounds are shifted by startOffset; with the offset at 0, a range of
                // 0 to 5000 passes through unchanged.
                gpuImage.updateTimeline(minTimeStamp + startOffset, maxTimeStamp + startOffset)
            }

            override fun onFirstFrameRender(position: Int) {
                super.onFirstFrameRender(position)
                // The position is synced at the first frame so the renderer's progress starts
                // aligned with the player.
                gpuImage.updateProgress(exoPlayer.globalPosition + startOffset, exoPlayer.isPlaying)
                view?.findViewById<GLSurfaceView?>(ResourceIds.glsurfaceview)?.setBackgroundColor(
                    Color.TRANSPARENT
                )
            }

            override fun onPlayNext(index: Int, isPeriodTransition: Boolean) {
                //播放状态发生变化马上同步下播放器的状态
                super.onPlayNext(index, isPeriodTransition)
                // Only a period transition pushes a progress update.
                if (isPeriodTransition) gpuImage.updateProgress(exoPlayer.globalPosition + startOffset, exoPlayer.isPlaying)
            }

            override fun onSeekComplete() {
                //播放状态快进或者回退完成后同步下播放器的状态
                super.onSeekComplete()
                gpuImage.updateProgress(exoPlayer.globalPosition + startOffset, exoPlayer.isPlaying)
            }

            // Progress is also synced on resume, so paused time does not leave the renderer
            // behind.
            override fun onResumePlayer() {
                super.onResumePlayer()
                gpuImage.updateProgress(exoPlayer.globalPosition + startOffset, exoPlayer.isPlaying)
            }
        })
    }

    /**
     * Shared by every subclass; it is added to each timeline and progress value sent to GPUImage.
     */
    companion object {
        //这里跳过的视频的开头
        val startOffset:Long = 0
    }
}
