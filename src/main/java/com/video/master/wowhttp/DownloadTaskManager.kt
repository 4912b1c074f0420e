/*
 * Keeps okdownload tasks for download requests in a url-keyed map and gives each a priority, so
 * clicked downloads rank above preloads. download builds a fresh okdownload task and then picks a
 * path from its status. A clicked task may replace a pending one, attach to a running one, finish
 * at once if completed, or be enqueued and preempt a running preload. Other tasks go through
 * enqueueIfNeeded. The priority counters, taskMap and pausedTasks are shared by every caller, and
 * both resume and preemption go back through download.
 */
package com.video.master.wowhttp

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.video.master.application.ThreadUtils
import com.video.master.function.WowFunction
import com.video.master.utils.log.DebugLog
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object DownloadTaskManager {

    /**
     * 当前的下载队列，发起下载时添加进去，下载结束时移除
     */
    private val taskMap: ConcurrentHashMap<String, WowHttpDownloadTask> = ConcurrentHashMap()
    /**
     * Tasks paused through pauseTask, keyed by the okdownload task's url. isPaused reads this map,
     * but resumeTask looks the task up in taskMap, not here.
     */
    private val pausedTasks: MutableMap<String, WowHttpDownloadTask> = mutableMapOf()

    /**
     * Each counter holds the next priority for its kind. Clicks count up from 6000, so the newest
     * click ranks highest. Theme, magic and music count down from their starts, so two theme
     * downloads get 5999 and then 5998.
     */
    private var themePriority: Int = 5999
    private var magicPriority: Int = 3997
    private var musicPriority: Int = 1999
    private var clickPriority: Int = 6000
    /**
     * Holds only the last non-click priority handed out, and is used just for the log line.
     */
    private var preloadPriority: Int = 0
    /**
     * Also the taskMap size at which a clicked download tries to preempt a running preload.
     */
    private var maxRunningCount = 5


    private val taskListener = WowUnifiedListenerManager()


    /**
     * 设置最大同时下载任务数
     */
    @JvmStatic
    fun setMaxRunningCount(maxRunningCount: Int) {
        this.maxRunningCount = maxRunningCount
        // The same limit goes to okdownload's dispatcher, so the parallel cap and the preemption
        // threshold stay equal.
        com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher.setMaxParallelRunningCount(maxRunningCount)
    }

    /**
     * 构建DownloadTask
     */
    private fun buildDownloadTask(task: WowHttpDownloadTask): DownloadTask {
        // Post-increment and post-decrement hand out the current value: the first click gets 6000
        // and the counter moves on to 6001.
        val priority = if (task.isUseClick) {
            clickPriority++
        } else {
            when (task.getFunction()) {
                WowFunction.Theme -> {
                    themePriority--
                }
                WowFunction.Magic -> {
                    magicPriority--
                }
                WowFunction.Music -> {
                    musicPriority--
                }
                else -> {
                    // Other functions all share priority 0 and still overwrite preloadPriority
                    // with it.
                    0//其他模块目前未使用
                }
            }.also {
                preloadPriority = it
            }
        }
        DebugLog.debug(
            "WowHttpDownloader.WowTaskManager",
            "优先级调整： " +
                    "模块=${task.getFunction()?.nameStr ?: task.saveFolder}, " +
                    "priority=${priority}, " +
                    "clickPriority=$clickPriority, " +
                    "preloadPriority=${preloadPriority}"
        )
        // Errors from deleting the file or making the folder are only printed; the task is built
        // anyway.
        try {
            //保存目录的路径被同名文件占用时，先删除该文件
            val potentialFile = File(task.saveFolder)
            if (potentialFile.exists() && potentialFile.isFile) {
                potentialFile.delete()
            }
            // Made before the download starts: okdownload makes a missing folder as it first
            // writes and fails when it finds it made meanwhile, as by a second download into the
            // same new folder (an effect's preview video and its zip).
            potentialFile.mkdirs()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Negative priorities are clamped to 0. A file that is already complete is passed over
        // rather than downloaded again.
        return DownloadTask.Builder(task.url, task.saveFolder, task.tempFileName)
            .setWifiRequired(task.isOnlyWifi)//是否只能wifi下载
            .setMinIntervalMillisCallbackProcess(200)//通知调用方的间隔时间
            .setPassIfAlreadyCompleted(true)//如果文件已经下载完成，再次下载时，是否知己跳过
            .setConnectionCount(1)
            .setPriority(if (priority < 0) 0 else priority)
            .build()
    }


    /**
     * Cancels and forgets the task for url; a url not in taskMap changes nothing.
     */
    fun cancelDownload(url: String) {
        taskMap[url]?.downloadTask?.cancel()
        taskMap.remove(url)
    }

    /**
     * 取消DownloadTask
     */
    private fun cancelTask(task: WowHttpDownloadTask) {
        //取消旧的下载任务，替换下载任务
        taskMap[task.url]?.downloadTask?.cancel()
        taskMap.remove(task.url)
    }

    /**
     * 下载任务是否是待执行，是待执行状态，则替换监听
     */
    private fun replaceIfPending(
        task: WowHttpDownloadTask
    ): Boolean {
        //下载任务待下载在等待队列中，则进行替换
        val currentTask = taskMap[task.url]?.downloadTask
        // Replaces only when the stored task is also still pending. If the stored task has started
        // or is gone, the new task is not queued and false is returned.
        if (currentTask != null && StatusUtil.isSameTaskPendingOrRunning(currentTask) && StatusUtil.getStatus(
                currentTask
            ) == StatusUtil.Status.PENDING
        ) {
            replaceTask(task)
            return true
        }
        return false
    }

    /**
     * 下载任务是否是重启执行，是重启状态，则替换监听
     */
    private fun restartIfRunning(
        task: WowHttpDownloadTask
    ): Boolean {
        val currentTask = taskMap.get(task.url)?.downloadTask
        if (currentTask != null && StatusUtil.isSameTaskPendingOrRunning(currentTask) && StatusUtil.getStatus(
                currentTask
            ) == StatusUtil.Status.RUNNING
        ) {
            // A running download is never restarted here. The new request is stored and attached
            // only when it needs a listener; otherwise true is returned with no change.
            if (task.isNeedAttachListener) {
                enqueueTask(task)
            }
            return true
        }
        return false
    }

    private fun enqueueTask(task: WowHttpDownloadTask) {
        // Stored before the null check, so a rejected task still stays in taskMap.
        taskMap[task.url] = task
        if (task.downloadTask == null) {
            DebugLog.debug("WowHttpDownloader.WowTaskManager", "task.downloadTask为空， enqueueTask失败")
            throw IllegalArgumentException("task.downloadTask can not be empty!")
        }
        // The listener is built with the shared map and the unified listener manager, and no
        // reference to it is kept here.
        WowTaskDownloadListener(
            task,
            taskMap,
            taskListener
        )
        taskListener.attachAndEnqueueIfNotRun(task.downloadTask, task)
    }

    private fun enqueueIfNeeded(
        task: WowHttpDownloadTask
    ) {
        val pendingOrRunning = StatusUtil.isSameTaskPendingOrRunning(task.downloadTask)
        // Preloads never replace or preempt. They are stored only when a listener must be attached
        // or when StatusUtil.isSameTaskPendingOrRunning returns false.
        val shouldEnqueue =
            task.isNeedAttachListener || !pendingOrRunning
        // Example: a preload for a url that is already running and needs no listener is dropped,
        // while the same preload with isNeedAttachListener set is stored and attached.
        if (shouldEnqueue) {
            enqueueTask(task)
        }
    }

    /**
     * This check and the two below are false while no okdownload task has been built.
     */
    private fun isCompleted(task: WowHttpDownloadTask): Boolean {
        return task.downloadTask != null && StatusUtil.getStatus(task.downloadTask) == StatusUtil.Status.COMPLETED
    }

    private fun isPending(task: WowHttpDownloadTask): Boolean {
        return task.downloadTask != null && StatusUtil.getStatus(task.downloadTask) == StatusUtil.Status.PENDING
    }

    private fun isRunning(task: WowHttpDownloadTask): Boolean {
        return task.downloadTask != null && StatusUtil.getStatus(task.downloadTask) == StatusUtil.Status.RUNNING
    }

    private fun replaceTask(task: WowHttpDownloadTask) {
        //cancel旧的下载任务，替换下载任务
        cancelTask(task)
        enqueueTask(task)
        val oldFileName = task.fileName
        tryPreemptRunning(task, oldFileName)
    }

    /**
     * 检查当前是否超过最大下载限制
     * 搜索点击的时候，尝试抢占当前的下载,以便保证自动下载能优先吃到下载资源
     *
     */
    private fun tryPreemptRunning(
        task: WowHttpDownloadTask,
        oldFileName: String
    ) {
        // A task that is already running needs no slot, so nothing is preempted.
        if (isRunning(task)) return
        // Both callers run enqueueTask first, so the count includes this task. With the default
        // limit of 5, a click that makes five entries cancels the first running non-click task it
        // finds.
        if (taskMap.size >= maxRunningCount) {
            if (task.isUseClick) {
                DebugLog.debug("WowHttpDownloader.WowTaskManager", "搜索自动下载文件，尝试暂停")
                var cancelTask: WowHttpDownloadTask? = null
                var hasCancel = false
                val iterator = taskMap.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    cancelTask = item.value
                    if (!cancelTask.isUseClick) {//非点击下载
                        if (isRunning(cancelTask)) {//在执行中
                            // Removed through the iterator so taskMap no longer lists the
                            // cancelled task.
                            iterator.remove()
                            hasCancel = true
                            cancelTask.downloadTask?.cancel()
                            break
                        }
                    }
                }
                // After 200 ms on the main thread, the cancelled preload goes through download
                // again. It draws a new, lower priority from its counter and so ranks below the
                // click.
                ThreadUtils.runOnMainDelayed({
                    if (hasCancel) {
                        cancelTask?.also {
                            download(it)
                        }
                    }
                }, 200)
            }
        }
    }

    /**
     * 暂停下载任务。已暂停的任务进入暂停队列
     */
    fun pauseTask(url: String): Boolean {
        // Pausing is a cancel plus an entry in pausedTasks. It returns false when the url is
        // unknown or no okdownload task has been built.
        val task = taskMap[url]
        if (task != null) {
            task.downloadTask?.let {
                val id = it.url
                pausedTasks[id] = task
                it.cancel()
                DebugLog.debug("WowHttpDownloader.WowTaskManager", "调用暂停方法，url为：${url}的下载任务暂停...")
                return true
            }
        }
        DebugLog.debug(
            "WowHttpDownloader.WowTaskManager",
            "url为：${url}的下载未执行或等待执行，无法取消！"
        )
        return false
    }

    /**
     * 恢复下载任务
     */
    fun resumeTask(url: String): Boolean {
        // Resume works only while the task is still in taskMap. It passes the request back through
        // download, which builds a new okdownload task with a new priority.
        taskMap.get(url)?.let {
            if (it.downloadTask == null) {
                return false
            }
            pausedTasks.remove(url)
            download(it)
            return true
        } ?: return false
    }

    /**
     * 进行下载
     */
    fun download(
        task: WowHttpDownloadTask
    ) {
        // A new okdownload task is built on every call, before the status checks below.
        task.downloadTask = buildDownloadTask(task)
        if (task.downloadTask == null) {
            DebugLog.debug("WowHttpDownloader.WowTaskManager", "task.downloadTask为空， enqueueTask失败")
            throw IllegalArgumentException("task.downloadTask can not be empty!")
        }
        if (task.goDownloadListener != null) {
            task.goDownloadListener?.onStart()
        }
        if (task.isUseClick) {
            // The status is read for the task just built, so it reflects okdownload's state for
            // this url and file, not only for this new object.
            if (isPending(task)) {
                replaceIfPending(task)
            } else if (isRunning(task)) {
                restartIfRunning(task)
            } else if (isCompleted(task)) {
                // If only the temp file exists, it is renamed to fileName. onDownloaded(0) is then
                // reported without enqueueing anything.
                val target = File(task.saveFolder, task.fileName)
                if (!target.exists()) {
                    val file = File(task.saveFolder, task.tempFileName)
                    file.renameTo(target)
                }
                task.getGoDownloadListener()?.onDownloaded(0)
                return
            } else {
                enqueueTask(task)
                tryPreemptRunning(task, task.fileName)
            }
        } else {
            // Non-click tasks never replace or preempt other tasks.
            enqueueIfNeeded(task)
        }
    }

    /**
     * True from pauseTask until resumeTask removes the entry.
     */
    fun isPaused(url: String): Boolean {
        return pausedTasks[url] != null
    }

}
