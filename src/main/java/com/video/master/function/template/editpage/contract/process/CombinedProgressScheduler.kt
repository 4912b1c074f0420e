/*
 * Merges the progress of several jobs into one overall fraction, and estimates progress on a timer
 * for jobs that have not reported any yet. The latest fraction for each job tag is kept in
 * jobProgress. The overall value is their sum divided by jobCount, and it is posted to the
 * main-looper callback only when its per-mille value changes. scheduleConjecture starts a chain of
 * delayed messages on the main looper that raises a job by 2% per step. A direct setJobProgress
 * for that tag stops the chain at its next message.
 */
package com.video.master.function.template.editpage.contract.process

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.annotation.IntRange
import androidx.annotation.MainThread
import com.video.master.utils.log.DebugLog

/**
 * 多个任务分步骤回调进度之后，回调预估综合进度
 * 部分任务未达到100%进度时，根据配置的预计完成用多少时间，自行预估当前任务的完成进度
 *
 */
class CombinedProgressScheduler(
        @IntRange(from = 1) private val jobCount: Int,
        @MainThread private val callback: ((Float) -> Unit)
) : Handler.Callback {

    private val handler = Handler(Looper.getMainLooper(), this)

    private val jobProgress = linkedMapOf<String, Float>()

    /**
     * True means a timed estimate chain is running for the tag. False means real progress took
     * over or the chain ended, so pending estimate messages are ignored.
     */
    private val jobDone = linkedMapOf<String, Boolean>()

    private var lastPercent = 0

    /**
     * 计算进度完成百分比
     */
    private fun notifyProgress() {
        var sum = 0f
        jobProgress.entries.forEach {
            sum += it.value
        }
        val percent = sum / jobCount
        // Per-mille value used to suppress repeats: jobCount 4 with progresses 1 and 0.5 gives
        // percent 0.375 and progress 375, and changes below a thousandth are not posted.
        val progress = (1000 * percent).toInt()
        if (progress == lastPercent) {
            return
        }
        lastPercent = progress
        DebugLog.debug("CombinedProgress-Combine", "combine progress:$percent")
        handler.post {
            callback(percent)
        }
    }

    @Synchronized
    fun scheduleConjecture(jobTag: String, time: Int) {
        if (jobDone[jobTag] == true) {
            return
        }
        // The step delay is time/50 ms and the estimate climbs 2, 4, …, 98, which is 49 steps.
        // With 800 the step is 16 ms, so the estimate reaches 98% after about 784 ms.
        val timeStep = (time / 50f).toInt()
        jobDone[jobTag] = true
        val message = Message.obtain()
        message.what = 1000
        message.obj = ProgressUpdateInfo(jobTag, timeStep, 2)
        handler.sendMessageDelayed(message, timeStep.toLong())
    }

    fun completeJob(jobTag: String) {
        setJobProgress(jobTag, 1f)
    }

    fun cancel(){
        handler.removeMessages(1000)
    }

    @Synchronized
    fun setJobProgress(jobTag: String, progress: Float) {
        // Clears the estimate flag first, so any queued estimate message for this tag returns
        // without overwriting the real value.
        jobDone[jobTag] = false
        jobProgress[jobTag] = progress.coerceAtMost(1f)
        DebugLog.debug("CombinedProgress-Single", "job[$jobTag], direct progress:$progress")
        notifyProgress()
    }

    @Synchronized
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            1000 -> {
                val info = msg.obj as ProgressUpdateInfo
                if (jobDone[info.jobTag] == false) {
                    return true
                }
                val progress = info.percent / 100f
                jobProgress[info.jobTag] = progress
                DebugLog.debug("CombinedProgress-Single", "job[${info.jobTag}], conjecture progress:$progress")
                notifyProgress()
                // The chain ends at 98% and the job stays there until a real update arrives.
                // Clearing the flag lets a later scheduleConjecture for the same tag start again.
                if (info.percent >= 98) {
                    jobDone[info.jobTag] = false
                } else {
                    val message = Message.obtain()
                    message.what = 1000
                    message.obj = ProgressUpdateInfo(info.jobTag, info.delayMillis, info.percent + 2)
                    handler.sendMessageDelayed(message, info.delayMillis.toLong())
                }
                return true
            }
        }
        return false
    }

    private class ProgressUpdateInfo(
            val jobTag: String,
            val delayMillis: Int,
            val percent: Int
    )
}
