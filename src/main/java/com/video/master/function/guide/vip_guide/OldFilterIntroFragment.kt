/*
 * Plays a bundled sample clip on a loop, muted, through a GPUImage pipeline onto a GLSurfaceView
 * inside an aspect-locked frame. setupPlayer runs from onViewCreated and builds both the player
 * and GPUImage. The player is configured and prepared only once GPUImage reports its
 * SurfaceTexture, and each new frame asks GPUImage to render. The host activity's hide and show
 * callbacks, together with the fragment lifecycle, pause, resume, prepare and release the player.
 * audioEnabled records whether playback should run, and OldFilterPlayerListener reads it.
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

class OldFilterIntroFragment : BaseFragment() {

  /**
   * True while the page is shown, and onStart passes it as the play-when-ready flag.
   */
  internal var audioEnabled = true
  /**
   * Set in setupPlayer from onViewCreated, which runs before onStart and onResume use it.
   */
  lateinit var exoPlayer: ExoVideoPlayer

  private fun setupPlayer() {
    val clips: ArrayList<MediaClip> = ArrayList()
    // The frame's ratio is scaled width over scaled height, e.g. 720 by 1280 gives 0.5625.
    val clip = MediaClip(context, R.raw.subscribe_introduce_sample)

    (clip.videoInfo.getScaledWidth().toDouble() / clip.videoInfo.getScaledHeight()).also { ratio ->
      view!!.findViewById<AspectFrameLayout>(R.id.old_filter_aspectFrameLayout).setAspectRatio(ratio)
    }

    clips.add(clip)
    exoPlayer = ExoVideoPlayer(context)
    val gpuImage = GPUImage(context)
    gpuImage.setGPUImageListener(object : GPUImageListener {
      override fun onSurfaceChanged(width: Int, height: Int) {
      }

      // The player needs the GL texture as its output, so playlist, looping, autoplay, mute and
      // preparation all wait until GPUImage has created it.
      override fun onSurfaceTextureCreated(surfaceTexture: SurfaceTexture?) {
        exoPlayer.setConfig(SurfaceTextureSource(surfaceTexture))
        exoPlayer.setPlaylist(clips)
        exoPlayer.setLooping(true)
        exoPlayer.setPlayWhenReady(true)
        exoPlayer.setMuted(true)
        exoPlayer.schedulePrepare(true)
      }

      override fun onFrameAvailable(ts: Long) {
        gpuImage.requestRender()
      }
    })
    // A single pass-through filter, so frames are drawn without an effect.
    val filterGroup = FilterGroup()
    filterGroup.addFilter(PassThroughFilter())
    gpuImage.setFilter(filterGroup)
    gpuImage.setGLSurfaceView(view?.findViewById<GLSurfaceView>(R.id.old_filter_glsurfaceview))
    // Input size uses the unscaled width and height, while the aspect ratio above uses the scaled
    // ones; the rotation comes from the clip's rotation value.
    gpuImage.setInputSize(clip.videoInfo.getWidth(), clip.videoInfo.getHeight())
    gpuImage.setScaleType(GPUImageScaleType.NONE, false)
    gpuImage.setRotation(Rotation.fromInt((clip.videoInfo as VideoInfo).getRotation()))
    // Shows a still first-frame image until OldFilterPlayerListener clears the background on the
    // first rendered frame.
    view!!.findViewById<GLSurfaceView>(R.id.old_filter_glsurfaceview)
        .setBackground(ContextCompat.getDrawable(context!!,
            R.drawable.old_filter_vip_video_first_frame))
    (lifecycleActivity as VipIntroduce).setListener(object : VipIntroduce.VisibilityListener {
      override fun onHidden() {
        audioEnabled = false
        exoPlayer.pausePlayer()
      }

      override fun onVisible() {
        audioEnabled = true
        exoPlayer.resumePlayback()
      }
    })
    exoPlayer.setListener(OldFilterPlayerListener(gpuImage, this))
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?,
  ): View? = inflater.inflate(R.layout.fragment_vip_old_filter, container, false)

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onPause() {
    super.onPause()
    // onPause and onResume pair the legacy release and prepare calls, while onStart and onStop
    // pair the modern ones.
    exoPlayer.releaseForLegacyApi()
  }

  override fun onResume() {
    super.onResume()
    exoPlayer.prepareForLegacyApi()
  }

  override fun onStart() {
    super.onStart()
    // Keeps playback paused on restart if the page was hidden before the fragment stopped.
    exoPlayer.setPlayWhenReady(audioEnabled)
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

  companion object {
    /**
     * Offset added to every time value that OldFilterPlayerListener passes to GPUImage.
     */
    private const val introDurationMs: Long = 4700
    fun getDurationMs(): Long = introDurationMs
  }
}
