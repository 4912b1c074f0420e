/*
 * Serves as the front end for file downloads and plain HTTP fetches. Validation, a network check
 * and file-extension fixes happen here, and then the work is handed to DownloadTaskManager. The
 * pause, resume, cancel and status calls also go to DownloadTaskManager, addressing its tasks by
 * URL. Raw GET requests go through the one OkHttpClient held by this object, and only that client
 * is touched by cancelAll. Download failures reach the task's goDownloadListener as numeric codes,
 * while argument errors are thrown.
 */
package com.video.master.wowhttp

import android.annotation.SuppressLint
import android.text.TextUtils
import com.video.master.application.WowApplication
import com.video.master.utils.clientinfo.NetworkUtils2
import com.video.master.utils.log.DebugLog
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request

object WowHttpDownloader {
    private val okHttpClient = OkHttpClient()

    init {
        // Runs once, when the object is first used. It limits this client to four concurrent
        // asynchronous calls per host, and any further calls wait in the dispatcher queue.
        okHttpClient.dispatcher.maxRequestsPerHost = 4
    }

    @JvmStatic
    fun pauseDownload(url: String): Boolean {
        if (TextUtils.isEmpty(url)) {
            DebugLog.debug("WowHttpDownloader", "下载url为空！")
            return false
        }
        // Empty URLs get false before DownloadTaskManager is consulted; otherwise its result is
        // returned unchanged.
        return DownloadTaskManager.pauseTask(url)
    }

    @JvmStatic
    @SuppressLint("CheckResult")
    fun startDownloadTask(task: WowHttpDownloadTask) {
        if (TextUtils.isEmpty(task.url)) {
            DebugLog.debug("WowHttpDownloader", "url为空")
            throw IllegalArgumentException("url can not be empty!")
        }
        // Zero is accepted. Both argument checks run before the network test, so bad arguments
        // throw even when the device is offline.
        if (task.beginBytes < 0) {
            throw IllegalArgumentException("beginBytes must be positive!")
        }
        // When offline, the callback gets onFailed(1) and no task is queued.
        if (!NetworkUtils2.isNetworkAvailable(WowApplication.getApplication())) {
            DebugLog.debug("WowHttpDownloader", "网络不可用")
            if (task.goDownloadListener != null) {
                task.goDownloadListener!!.onFailed(1)
            }
            return
        }
        // Any exception from download is caught and reported as onFailed(4) instead of being
        // rethrown.
        try {
            DownloadTaskManager.download(task)
        } catch (e: Exception) {
            if (task.goDownloadListener != null) {
                task.goDownloadListener!!.onFailed(4)
            }
        }
    }

    /** Cancels the download of that URL and forgets its task. */
    @JvmStatic
    fun cancelDownload(url: String) {
        DownloadTaskManager.cancelDownload(url)
    }

    @JvmStatic
    fun cancelAll() {
        // Affects only calls made on okHttpClient, such as those from fetchWithCallback; tasks
        // held by DownloadTaskManager are not addressed here.
        okHttpClient.dispatcher.cancelAll()
    }

    @JvmStatic
    fun isDownloadable(url: String): Boolean {
        if (TextUtils.isEmpty(url)) {
            DebugLog.debug("WowHttpDownloader", "下载url为空！")
            return false
        }
        return DownloadTaskManager.isPaused(url)
    }

    @JvmStatic
    fun downloadWithListener(url: String, onlyByWifi: Boolean, listener: ProgressCallback): Boolean {
        if (TextUtils.isEmpty(url)) {
            DebugLog.debug("WowHttpDownloader", "下载url为空！")
            return false
        }
        return DownloadTaskManager.resumeTask(url)
    }

    @JvmStatic
    fun downloadGif(wowHttpDownloadTask: WowHttpDownloadTask) {
        val name: String = wowHttpDownloadTask.fileName
        // endsWith is case-sensitive, so clip becomes clip.gif, clip.gif stays as it is, and
        // clip.GIF becomes clip.GIF.gif. The renamed task then goes through every check in
        // startDownloadTask.
        wowHttpDownloadTask.fileName = if (name.endsWith(".gif")) name else "$name.gif"
        startDownloadTask(wowHttpDownloadTask)
    }

    @JvmStatic
    fun downloadMp4(wowHttpDownloadTask: WowHttpDownloadTask) {
        val name: String = wowHttpDownloadTask.fileName
        wowHttpDownloadTask.fileName = if (name.endsWith(".mp4")) name else "$name.mp4"
        startDownloadTask(wowHttpDownloadTask)
    }

    @JvmStatic
    fun downloadMp3(wowHttpDownloadTask: WowHttpDownloadTask) {
        val name: String = wowHttpDownloadTask.fileName
        wowHttpDownloadTask.fileName = if (name.endsWith(".mp3")) name else "$name.mp3"
        startDownloadTask(wowHttpDownloadTask)
    }

    @JvmStatic
    fun downloadZip(wowHttpDownloadTask: WowHttpDownloadTask) {
        val name: String = wowHttpDownloadTask.fileName
        wowHttpDownloadTask.fileName = if (name.endsWith(".zip")) name else "$name.zip"
        startDownloadTask(wowHttpDownloadTask)
    }

    /**
     * When the URL is empty or no network is available, this returns without making a call, so
     * callback is never invoked. Otherwise callback runs on an OkHttp dispatcher thread.
     */
    @JvmStatic
    fun fetchWithCallback(url: String, callback: Callback) {
        if (TextUtils.isEmpty(url)) {
            DebugLog.debug("WowHttpDownloader", "url为空！")
            return
        }
        if (!NetworkUtils2.isNetworkAvailable(WowApplication.getApplication())) {
            DebugLog.debug("WowHttpDownloader", "网络不可用！")
            return
        }
        val request = Request.Builder().url(url).build()
        val call = okHttpClient.newCall(request)
        call.enqueue(callback)
    }

    /**
     * Does the same lookup as isDownloadable, but an empty URL throws IllegalArgumentException
     * instead of returning false.
     */
    @JvmStatic
    fun isDownloadableOrThrow(url: String): Boolean {
        if (TextUtils.isEmpty(url)) {
            throw IllegalArgumentException("url can not be empty!")
        }
        return DownloadTaskManager.isPaused(url)
    }
}
