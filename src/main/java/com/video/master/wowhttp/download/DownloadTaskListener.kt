package com.video.master.wowhttp.download

import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.video.master.wowhttp.download.model.DownloadModel
import java.util.concurrent.ConcurrentHashMap

private val MODELS = ConcurrentHashMap<Int, DownloadModel>()

/**
 * An okdownload listener reduced to five events: start, overall progress, per-block progress, a
 * resume that failed (the download starts over) and the end, with the task's DownloadModel.
 */
interface DownloadTaskListener : DownloadListener {
    fun taskStart(task: DownloadTask, taskSpeed: DownloadModel)

    fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long)

    fun blockProgress(task: DownloadTask, blockIndex: Int, contentLength: Long, currentTimeMillis: Long)

    fun resumeFailed(task: DownloadTask, cause: ResumeFailedCause)

    fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, taskSpeed: DownloadModel)

    override fun taskStart(task: DownloadTask) {
        val model = DownloadModel(System.currentTimeMillis())
        MODELS[task.id] = model
        taskStart(task, model)
    }

    override fun connectTrialStart(task: DownloadTask, requestHeaderFields: MutableMap<String, MutableList<String>>) {
    }

    override fun connectTrialEnd(task: DownloadTask, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
    }

    override fun downloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause) {
        modelOf(task).totalLength = info.totalLength
        resumeFailed(task, cause)
    }

    override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {
        val model = modelOf(task)
        model.totalLength = info.totalLength
        model.currentOffset = info.totalOffset
    }

    override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {
    }

    override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
    }

    override fun fetchStart(task: DownloadTask, blockIndex: Int, contentLength: Long) {
    }

    override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
        val model = modelOf(task)
        model.currentOffset += increaseBytes
        blockProgress(task, blockIndex, task.info?.getBlock(blockIndex)?.contentLength ?: 0L, System.currentTimeMillis())
        progress(task, model.currentOffset, model.totalLength)
    }

    override fun fetchEnd(task: DownloadTask, blockIndex: Int, contentLength: Long) {
    }

    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
        taskEnd(task, cause, realCause, MODELS.remove(task.id) ?: DownloadModel(System.currentTimeMillis()))
    }

    private fun modelOf(task: DownloadTask): DownloadModel =
        MODELS.getOrPut(task.id) { DownloadModel(System.currentTimeMillis()) }
}
