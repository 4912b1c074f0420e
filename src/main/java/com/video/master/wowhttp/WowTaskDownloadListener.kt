/*
 * Adapts okdownload task events for one WowHttpDownloadTask. Progress is converted to a fraction,
 * and the end cause is reported to EditStatistics and then mapped to the task's
 * goDownloadListener. Construction registers the instance as the task's downloadListener and
 * resolves a module label used in logs. On task end the entry is removed from the shared
 * downloadTaskMap by URL. After completion or error, detachListener is called unless the same task
 * is still pending or running.
 */
package com.video.master.wowhttp

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.video.master.function.edit.EditStatistics
import com.video.master.utils.log.DebugLog
import com.video.master.utils.time.TimeFormat
import com.video.master.wowhttp.listener.DownloadTaskListener
import com.video.master.wowhttp.listener.model.DownloadModel

private const val TAG = "WowHttpDownloader.WowTaskManager.WowDownloadListener"

class WowTaskDownloadListener(
    private val wowTask: WowHttpDownloadTask,
    private val downloadTaskMap: MutableMap<String, WowHttpDownloadTask>,
    private val unifiedListenerManager: WowUnifiedListenerManager
) : DownloadTaskListener() {
    override fun onTaskStart(task: DownloadTask, model: DownloadModel) {
        // Stays 0 if this callback never fires, and that later selects the zero-duration branches
        // in onTaskEnd and handleCompleted.
        startTimeMillis = System.currentTimeMillis()
        DebugLog.debug(TAG, "开始下载。 模块： $moduleName, 文件： ${wowTask.fileName}, task folder=${task.parentFile}")
    }

    override fun onConnected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
        DebugLog.debug(
            TAG, "连接成功。 模块： $moduleName, 文件： ${wowTask.fileName}, 块数: $blockCount, " +
            "文件偏移： $currentOffset, 文件总长： $totalLength"
        )
    }

    override fun onProgress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
        // Skipping here avoids dividing by a zero Double total, which would yield NaN or Infinity.
        if (totalLength == 0L) return
        val offset = currentOffset.toDouble()
        val total = totalLength.toDouble()
        // A totalLength of zero is not forwarded. For example, 512 of 2048 bytes gives 0.25.
        val downloadProgress = (offset / total).toFloat()
        wowTask.goDownloadListener?.onProgress(downloadProgress)
    }

    override fun onTaskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, model: DownloadModel) {
        DebugLog.debug(TAG, "下载结束。 模块： $moduleName, 文件： ${wowTask.fileName}, " +
                "结束原因： $cause, 真正原因: $realCause")
        // Statistics are reported only when the URL was still in the map, so a second end event
        // for the same URL reports nothing. Causes other than ERROR and COMPLETED report nothing
        // either.
        val item = downloadTaskMap.remove(task.url)
        if (item != null) {
            if (cause == EndCause.ERROR) {
                EditStatistics.reportDownFail(item.function, realCause?.javaClass?.simpleName)
            } else if (cause == EndCause.COMPLETED) {
                var duration = 0L
                if (startTimeMillis != 0L) {
                    duration = System.currentTimeMillis() - startTimeMillis
                }
                // Sent as a millisecond count string, for example 1500 for a download that took
                // 1.5 seconds, or 0 when onTaskStart never ran.
                EditStatistics.reportDownOk(item.function, duration.toString())
            }
        }
        // This dispatch runs whether or not the map held the URL. CANCELED is handled as a pause
        // and ends with onFinish, while FILE_BUSY and SAME_TASK_BUSY are only logged.
        when (cause) {
            EndCause.COMPLETED -> handleCompleted(task)
            EndCause.CANCELED -> handlePaused(task)
            EndCause.ERROR, EndCause.PRE_ALLOCATE_FAILED -> handleError(task, realCause!!)
            EndCause.FILE_BUSY, EndCause.SAME_TASK_BUSY -> handleWarn(task)
            else -> DebugLog.error(TAG, "Don't support $cause")
        }
    }

    override fun onRetry(task: DownloadTask, cause: ResumeFailedCause) {
        DebugLog.debug(TAG, "重试。 模块： $moduleName, 文件： ${wowTask.fileName}, 原因： $cause")
    }

    private fun handleCompleted(task: DownloadTask) {
        // Events for a different URL are ignored, so neither detachment nor onDownloaded happens
        // for them.
        if (task.url != wowTask.url) {
            DebugLog.debug(TAG, "completed, url not the same.")
            return
        }
        // Detaching only when no identical task is queued or running keeps this listener attached
        // to a task that has been enqueued again.
        if (!StatusUtil.isSameTaskPendingOrRunning(task)) {
            unifiedListenerManager.detachListener(task, wowTask)
        }
        if (wowTask != null) {
            // With startTimeMillis still 0, the duration is 0. The branch below
            // logs that case separately.
            val duration = if (startTimeMillis == 0L) 0L else System.currentTimeMillis() - startTimeMillis
            DebugLog.debug(TAG, "文件： ${wowTask.fileName} , completed")
            if (startTimeMillis == 0L) {
                DebugLog.error(TAG, "文件：${wowTask.fileName} 之前已下载成功")
            } else {
                val durationText = TimeFormat.formatTimecode(duration)
                DebugLog.error(TAG, "文件：${wowTask.fileName} 下载成功，一共花时： $durationText")
            }
            if (wowTask.goDownloadListener != null) {
                // Receives the duration computed above, which is 0 for a file that completed
                // without a start event.
                wowTask.goDownloadListener?.onDownloaded(duration)
            }
        }
    }

    private fun handlePaused(task: DownloadTask) {
        DebugLog.debug(TAG, "文件： ${wowTask.fileName}, 下载暂停...")
        wowTask.goDownloadListener?.onFinish()
    }

    private fun handleWarn(task: DownloadTask) {
        DebugLog.debug(TAG, "文件: ${wowTask.fileName}, onWarn")
    }

    private fun handleError(task: DownloadTask, throwable: Exception?) {
        // A failure reaches the callback as error code 1, the same code used when no network is
        // available.
        wowTask.goDownloadListener?.onFailed(1)
        throwable?.printStackTrace()
        DebugLog.debug(TAG, "文件: ${wowTask.fileName}, 下载失败: $throwable")
        // As in handleCompleted, the listener stays attached while the same task is pending or
        // running.
        if (!StatusUtil.isSameTaskPendingOrRunning(task)) {
            unifiedListenerManager.detachListener(task, wowTask)
        }
    }

    /**
     * Label used in log lines: the function's nameStr, else saveFolder, else an empty string.
     */
    private val moduleName: String
    private var startTimeMillis: Long = 0

    init {
        wowTask.downloadListener = this
        val wowFunction = wowTask.function
        var moduleName = wowFunction?.nameStr
        if (moduleName == null) {
            moduleName = wowTask.saveFolder
        }
        if (moduleName == null) {
            moduleName = ""
        }
        this.moduleName = moduleName
    }
}
