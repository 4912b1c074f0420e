/*
 * Forwards player timing to GPUImage for the intro fragment, shifting every position and time
 * range by OldFilterIntroFragment.getDurationMs(). It reads the fragment's exoPlayer and
 * audioEnabled, so it must receive callbacks only after setupPlayer has created the player.
 */
package com.video.master.function.guide.vip_guide

import android.graphics.Color
import android.opengl.GLSurfaceView
import com.video.master.R
import com.video.master.function.edit.player.PlayerListener
import com.video.master.gpuimage.GPUImage

class OldFilterPlayerListener(val gpuImage: GPUImage,
    val fragment: OldFilterIntroFragment) : PlayerListener() {

  override fun onVideoSizeChanged(width: Int, height: Int, degree: Int, isVideo: Boolean,
      minTimeStamp: Long, maxTimeStamp: Long) {
    super.onVideoSizeChanged(width, height, degree, isVideo, minTimeStamp, maxTimeStamp)
    // Both ends move by the same offset, e.g. a range of 0 to 10000 becomes 4700 to 14700.
    gpuImage.setTimeRange(minTimeStamp + OldFilterIntroFragment.getDurationMs(),
        maxTimeStamp + OldFilterIntroFragment.getDurationMs())
  }

  override fun onFirstFrameRender(position: Int) {
    super.onFirstFrameRender(position)
    // Uses audioEnabled rather than the player's isPlaying as the playing flag, e.g. position 1000
    // is sent as 5700.
    gpuImage.updatePlayTime(position + OldFilterIntroFragment.getDurationMs(),
        fragment.audioEnabled)
    // The first position update removes the first-frame placeholder.
    fragment.view?.findViewById<GLSurfaceView>(R.id.old_filter_glsurfaceview)?.setBackgroundColor(Color.TRANSPARENT)
  }

  override fun onPlayNext(index: Int, isPeriodTransition: Boolean) {
    super.onPlayNext(index, isPeriodTransition)
    // Play time is pushed only when isPeriodTransition is true.
    if (isPeriodTransition) {
      val position = fragment.exoPlayer.globalPosition + OldFilterIntroFragment.getDurationMs()
      gpuImage.updatePlayTime(position, fragment.exoPlayer.isPlaying)
    }
  }

  override fun onPausePlayer() {
    super.onPausePlayer()
    // Reports the position at the moment of pausing, with isPlaying as the player reports it then.
    val position = fragment.exoPlayer.globalPosition + OldFilterIntroFragment.getDurationMs()
    gpuImage.updatePlayTime(position, fragment.exoPlayer.isPlaying)
  }

  override fun onSeekComplete() {
    super.onSeekComplete()
    val position = fragment.exoPlayer.globalPosition + OldFilterIntroFragment.getDurationMs()
    gpuImage.updatePlayTime(position, fragment.exoPlayer.isPlaying)
  }
}
