package com.video.master.wowhttp.listener

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import com.video.master.wowhttp.listener.model.DownloadModel

/**
 * okdownload's one-model listener under the names the downloader uses: start and end carry the
 * task's DownloadModel (when it started, bytes so far, total length).
 */
abstract class DownloadTaskListener : DownloadListener1() {
    private val models = HashMap<Int, DownloadModel>()

    abstract fun onTaskStart(task: DownloadTask, model: DownloadModel)

    abstract fun onConnected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long)

    abstract fun onProgress(task: DownloadTask, currentOffset: Long, totalLength: Long)

    abstract fun onTaskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, model: DownloadModel)

    abstract fun onRetry(task: DownloadTask, cause: ResumeFailedCause)

    override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {
        val downloadModel = DownloadModel(System.currentTimeMillis())
        synchronized(models) { models[task.id] = downloadModel }
        onTaskStart(task, downloadModel)
    }

    override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
        modelOf(task).apply {
            this.currentOffset = currentOffset
            this.totalLength = totalLength
        }
        onConnected(task, blockCount, currentOffset, totalLength)
    }

    override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
        modelOf(task).apply {
            this.currentOffset = currentOffset
            this.totalLength = totalLength
        }
        onProgress(task, currentOffset, totalLength)
    }

    override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
        onRetry(task, cause)
    }

    override fun taskEnd(
        task: DownloadTask,
        cause: EndCause,
        realCause: Exception?,
        model: Listener1Assist.Listener1Model
    ) {
        val downloadModel = synchronized(models) { models.remove(task.id) }
            ?: DownloadModel(System.currentTimeMillis())
        onTaskEnd(task, cause, realCause, downloadModel)
    }

    private fun modelOf(task: DownloadTask): DownloadModel = synchronized(models) {
        models.getOrPut(task.id) { DownloadModel(System.currentTimeMillis()) }
    }
}
