/*
 * Turns the edit list's clips into a list of playable paths, in clip order. Clips whose trim speed
 * is not 1.0 are transcoded to temp files without audio, and the others keep their source path.
 * `generate` resets the shared object state (`outputPaths`, `currentIndex`, `hasSlowClip`). It
 * also starts a timed progress animation, posted over the event bus, when any clip's speed
 * differs. Then, on a new thread, it calls `generateNextClip`, which handles one clip and recurses
 * until the listener is told the result.
 */
package com.video.master.av.picvideo

import android.animation.ValueAnimator
import com.video.master.application.EventBusHelper
import com.video.master.application.WowApplication
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.edit.event.FloatValueHolder
import com.video.master.utils.StoragePaths
import video.speed.transcode.VideoTranscoder

object SpeedVideoGenerator {
    private var speedThread: Thread? = null
    private val editManager = VideoEditDataManager.getInstance()
    private val outputPaths = ArrayList<String>()
    private var currentIndex = 0
    private lateinit var speedAnimator: ValueAnimator
    private var hasSlowClip = false

    /**
     * `cost` is 0.3 when a speed-changed clip was found, matching the animator's end value, and
     * 0.0 otherwise; failure calls use the default.
     */
    interface GenSpeedVideoListener {
        /**
         * 生成时间变速视频结束
         * @param success 是否成功
         * @param outPutPaths 生成的视频地址列表（顺序同剪辑列表）
         */
        fun onGenSpeedVideoFinish(success: Boolean, outPutPaths: ArrayList<String>, cost: Float = 0.0f)
    }

    fun generate(listener: GenSpeedVideoListener) {
        // Progress runs from 0.0 to 0.3 over 4000 ms on a timer, not from the transcoder's actual
        // progress.
        speedAnimator = ValueAnimator.ofFloat(0.0f, 0.3f).apply {
            this.duration = 4000
        }

        hasSlowClip = false
        outputPaths.clear()
        currentIndex = 0

        // Progress is only animated when at least one clip has its speed changed
        for (i in 0 .. editManager.clipTimes.size - 1) {
            if (editManager.clipTimes[i].speed != 1.0f) {
                // The loop breaks after the first match, so each `generate` call adds one listener
                // and starts the animator once.
                speedAnimator.addUpdateListener { onAnimationProgress(it) }
                speedAnimator.start()
                hasSlowClip = true
                break
            }
        }

        // Clips are processed off the calling thread, so the listener is invoked on this
        // background thread.
        speedThread = Thread {
            generateNextClip(listener)
        }
        speedThread!!.start()
    }

    private fun onAnimationProgress(animation: ValueAnimator) {
        val progress = animation.animatedValue as Float
        EventBusHelper.postEvent(FloatValueHolder(progress))
    }

    private fun generateNextClip(listener: GenSpeedVideoListener) {
        // A new temp file is requested for every clip, even one that is not transcoded; if none is
        // available, the run fails with the paths gathered so far.
        val archivePath = StoragePaths.getTempFile(WowApplication.getApplication(), 2)
        if (archivePath == null) {
            listener.onGenSpeedVideoFinish(false, outputPaths)
            return
        }

        // With an empty clip list, this reports success with an empty list before any clip is
        // read.
        if (editManager.clipPaths.size <= currentIndex) {
            listener.onGenSpeedVideoFinish(true, outputPaths, if (hasSlowClip) 0.3f else 0.0f)
            return
        }

        val inputPath = editManager.clipPaths[currentIndex]
        val times = editManager.clips[currentIndex].trim
        val startTime = times.startTime
        val endTime = times.endTime
        val speed = times.speed
        val outPutPath = archivePath.absolutePath

        if (speed != 1.0f) {
            // The path is added before transcoding, so on an exception the list given to the
            // listener includes this unfinished output.
            outputPaths.add(outPutPath)
            try {
                VideoTranscoder.builder(WowApplication.getApplication()).run {
                    setInputPath(inputPath)
                    setOutputPath(outPutPath)
                    // Millisecond times are truncated to `Int`.
                    setStartMs(startTime.toInt())
                    setEndMs(endTime.toInt().toInt())
                    setSpeed(speed)
                    setRemoveAudio(true)
                    execute()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                listener.onGenSpeedVideoFinish(false, outputPaths)
                return
            }
        } else {
            outputPaths.add(inputPath)
        }

        currentIndex++
        if (currentIndex == editManager.clipPaths.size) {
            // The listener gets this same `ArrayList`, which is cleared right after it returns, so
            // a caller that keeps the list must copy it.
            listener.onGenSpeedVideoFinish(true, outputPaths,if (hasSlowClip) 0.3f else 0.0f)
            outputPaths.clear()
            currentIndex = 0
        } else {
            // Recursion goes one stack level deeper per clip.
            generateNextClip(listener)
        }
    }
}
