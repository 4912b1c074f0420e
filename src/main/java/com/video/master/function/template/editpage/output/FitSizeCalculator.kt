/*
 * Fits the media clip's aspect ratio inside a source width and height. Factory.create assigns the
 * clip and flags, then runs computeFit, which takes the ratio from getAspectRatio and writes
 * outputWidth and outputHeight.
 */
package com.video.master.function.template.editpage.output

import com.video.master.function.edit.data.MediaClip

class FitSizeCalculator(val sourceWidth: Int, val sourceHeight: Int) {
    var media: MediaClip? = null
    var isFlipped = false
    var isVisible = true
    var isLooping = false

    var outputWidth = 0
        private set
    var outputHeight = 0
        private set

    /**
     * Returns 0 when there is no clip, no video info or a zero scaled height, which makes
     * computeFit return early and keep the previous output size, 0 at first.
     */
    fun getAspectRatio(): Float {
        val videoInfo = media?.videoInfo ?: return 0f
        return if (videoInfo.scaledHeight == 0) 0f else videoInfo.scaledWidth.toFloat() / videoInfo.scaledHeight
    }

    val duration: Long
        get() = media?.trim?.duration ?: 0L

    fun computeFit() {
        if (sourceWidth == 0 || sourceHeight == 0) return
        val aspectRatio = getAspectRatio()
        if (aspectRatio == 0f) return
        // Example: a 1080x1920 source (ratio 0.5625) with a 16/9 clip takes the else branch,
        // giving width 1080 and height 1080 / 1.777, truncated to 607.
        if (sourceWidth.toFloat() / sourceHeight > aspectRatio) {
            outputHeight = sourceHeight
            outputWidth = (sourceHeight * aspectRatio).toInt()
        } else {
            outputWidth = sourceWidth
            outputHeight = (sourceWidth / aspectRatio).toInt()
        }
    }

    companion object Factory {
        fun create(
            media: MediaClip?, width: Int, height: Int, isFlipped: Boolean = false, isVisible: Boolean = true, isLooping: Boolean = false
        ): FitSizeCalculator {
            return FitSizeCalculator(width, height).apply {
                this.media = media
                this.isFlipped = isFlipped
                this.isVisible = isVisible
                this.isLooping = isLooping
                computeFit()
            }
        }
    }
}
