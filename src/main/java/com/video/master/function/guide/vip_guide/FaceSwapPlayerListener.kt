/*
 * Relays ExoVideoPlayer events to GPUImage so its rendering follows the player's position and play
 * state. Each override first calls the base PlayerListener, then passes GPUImage either the
 * timestamp range or the current position and playing flag. It reads exoPlayer and shouldPlay from
 * the owning FaceSwapIntroFragment, so it is attached only after that fragment has built its
 * player.
 */
package com.video.master.function.guide.vip_guide

import android.graphics.Color
import android.opengl.GLSurfaceView
import android.view.View
import com.video.master.ResourceIds
import com.video.master.function.edit.player.PlayerListener
import com.video.master.gpuimage.GPUImage

class FaceSwapPlayerListener(
    private val gpuImage: GPUImage,
    private val fragment: FaceSwapIntroFragment
) : PlayerListener() {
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
        // The timestamp range reported with the size change becomes GPUImage's progress bounds.
        gpuImage.updateProgress(minTimeStamp, maxTimeStamp)
    }

    override fun onFirstFrameRender(position: Int) {
        super.onFirstFrameRender(position)
        // This passes the fragment's shouldPlay rather than the player's state, so the play flag
        // set by the visibility callbacks is what GPUImage receives.
        gpuImage.updatePlayback(position.toLong(), fragment.shouldPlay)
        // Drop the first-frame placeholder background once video frames are drawn
        if (fragment.view?.findViewById<View>(ResourceIds.glsurfaceview) != null) {
            fragment.view?.findViewById<GLSurfaceView>(ResourceIds.glsurfaceview)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onPlayNext(index: Int, isPeriodTransition: Boolean) {
        super.onPlayNext(index, isPeriodTransition)
        // Only a period transition resyncs GPUImage; otherwise it keeps its last state.
        if (isPeriodTransition) {
            gpuImage.updatePlayback(
                fragment.exoPlayer.globalPosition.toLong(),
                fragment.exoPlayer.isPlaying
            )
        }
    }

    /**
     * After a seek, as after a resume below, the player's global position and isPlaying flag are
     * sent again.
     */
    override fun onSeekComplete() {
        super.onSeekComplete()
        gpuImage.updatePlayback(
            fragment.exoPlayer.globalPosition.toLong(),
            fragment.exoPlayer.isPlaying
        )
    }

    override fun onResumePlayer() {
        super.onResumePlayer()
        gpuImage.updatePlayback(
            fragment.exoPlayer.globalPosition.toLong(),
            fragment.exoPlayer.isPlaying
        )
    }
}
