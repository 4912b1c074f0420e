package com.video.master.function.guide.vip_guide

import android.opengl.GLSurfaceView
import android.view.View
import com.video.master.ResourceIds
import com.video.master.function.edit.player.PlayerListener
import com.video.master.gpuimage.GPUImage

/**
 * Forwards player timing and play state to GPUImage so rendering tracks the playing position.
 */
class FaceSwapPlayerListener(
    private val gpuImage: GPUImage,
    private val fragment: FaceSwapIntroFragment
) : PlayerListener() {
    override fun onProgressUpdate(
        playbackState: Int,
        playWhenReady: Int,
        playingPeriodIndex: Int,
        isPlaying: Boolean,
        currentTime: Long,
        maxTime: Long
    ) {
        super.onProgressUpdate(
            playbackState,
            playWhenReady,
            playingPeriodIndex,
            isPlaying,
            currentTime,
            maxTime
        )
        gpuImage.updateProgress(currentTime, maxTime)
    }

    override fun onFirstFrameRendered(playingPeriodIndex: Int) {
        super.onFirstFrameRendered(playingPeriodIndex)
        // Passes shouldPlay instead of isPlaying, so a page the host has hidden is reported as not
        // playing.
        gpuImage.updatePlayback(playingPeriodIndex.toLong(), fragment.shouldPlay)
        // Drop the first-frame placeholder background once video frames are drawn
        if (fragment.view?.findViewById<View>(ResourceIds.glsurfaceview) != null) {
            fragment.view?.findViewById<GLSurfaceView>(ResourceIds.glsurfaceview)?.setBackgroundColor(0x00000000)
        }
    }

    override fun onPlayWhenReadyChanged(reason: Int, playWhenReady: Boolean) {
        super.onPlayWhenReadyChanged(reason, playWhenReady)
        // Only a switch to playing resyncs GPUImage; a pause leaves its last state as it was.
        if (playWhenReady) {
            gpuImage.updatePlayback(
                fragment.exoPlayer.globalPosition.toLong(),
                fragment.exoPlayer.isPlaying
            )
        }
    }

    override fun onSeekCompleted() {
        // A seek moves the position, so GPUImage is resynced to the new position and play state.
        super.onSeekCompleted()
        gpuImage.updatePlayback(
            fragment.exoPlayer.globalPosition.toLong(),
            fragment.exoPlayer.isPlaying
        )
    }

    override fun onPlaybackStarted() {
        super.onPlaybackStarted()
        gpuImage.updatePlayback(
            fragment.exoPlayer.globalPosition.toLong(),
            fragment.exoPlayer.isPlaying
        )
    }
}
