/*
 * Downloads one resource per URL through WowHttpDownloader and reports its progress and outcome
 * through a LiveData of DownloadState2 kept per URL. requestDownload is the entry point: it finds
 * or creates that URL's LiveData, may cancel other downloads first, marks the state as downloading
 * and hands a task to downloadWith. The resource type comes from the URL text and decides whether
 * the file is unzipped and which downloader method runs. DownloadListener then writes progress,
 * success or idle into the same LiveData and calls onDownloadResult. The value setters used here
 * must run on the main thread, so requestDownload and cancelDownloading belong there.
 */
package com.video.master.function.template.repo

import androidx.lifecycle.MutableLiveData
import com.video.master.function.WowFunction
import com.video.master.function.joke.model.DownloadCacheHelper
import com.video.master.function.magicvideo.entity.DownloadState2
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.ProgressCallback
import com.video.master.wowhttp.WowHttpDownloadTask
import com.video.master.wowhttp.WowHttpDownloader

/**
 * 资源下载器基类
 *
 * 封装了资源下载的通用逻辑，包括：
 * - 资源类型识别（Zip/MP3/MP4/GIF）
 * - 统一的下载流程和状态管理
 * - 基于URL的LiveData缓存管理
 *
 * 子类只需实现以下抽象成员：
 * @property function 功能标识，用于区分不同模块的下载
 * @property downloadDir 下载保存目录
 * @property needsRefresh() 判断指定URL是否需要刷新
 *
 * 可选复写的方法：
 * @property resolveResourceType() 解析资源类型
 * @property onDownloadResult() 下载结果回调
 * @property isFileReady() 文件就绪检查
 */
abstract class BaseResourceDownloader {

    companion object {
        private const val LOG_TAG = "BaseResourceDownloader"
    }

    // ═══════════════════════════════════════════════════════════
    // 子类必须实现的抽象成员
    // ═══════════════════════════════════════════════════════════

    /**
     * 功能标识，用于WowHttp下载器区分不同业务
     */
    abstract val function: WowFunction

    /**
     * 资源下载保存目录
     */
    abstract val downloadDir: String

    /**
     * 判断指定URL是否需要刷新缓存
     * @param url 资源URL
     * @return true 需要重新下载，false 可复用已有缓存
     */
    abstract fun needsRefresh(url: String): Boolean

    // ═══════════════════════════════════════════════════════════
    // 下载产物状态（每次 requestDownload 必返回）
    // ═══════════════════════════════════════════════════════════

    /**
     * 每个URL对应的下载状态LiveData
     */
    private val liveDataByUrl = mutableMapOf<String, MutableLiveData<DownloadState2>>()

    /**
     * 空数据LiveData，当URL/文件名非法时返回
     */
    private val emptyLiveData = MutableLiveData<DownloadState2>().apply {
        // postValue sets idle asynchronously; this single instance is returned for every invalid
        // request, so all callers with bad input observe the same object.
        postValue(DownloadState2.idle())
    }

    // ═══════════════════════════════════════════════════════════
    // 可复写的扩展方法
    // ═══════════════════════════════════════════════════════════

    /**
     * 解析URL资源类型，子类可复写以支持自定义类型
     */
    open fun resolveResourceType(url: String): ResourceType = when {
        // Matching is a case-sensitive substring test in this order, so the first hit wins:
        // "a.mp4?pack=zip" becomes ZIP, and "A.MP4" falls through to FILE.
        url.contains("zip") -> ResourceType.ZIP
        url.contains("mp3") -> ResourceType.MP3
        url.contains("mp4") -> ResourceType.MP4
        url.contains("gif") -> ResourceType.GIF
        else -> ResourceType.FILE
    }

    /**
     * 下载完成回调
     * @param success 下载是否成功
     * @param url 下载的资源URL
     */
    open fun onDownloadResult(success: Boolean, url: String) {
        // 默认空实现，子类按需复写
    }

    /**
     * 文件就绪检查
     * @param filePath 文件完整路径
     * @return true 文件已就绪可用
     */
    open fun isFileReady(filePath: String): Boolean {
        // A zip is unpacked into a directory of the same name, so a directory counts as ready too.
        return FileUtils2.exists(filePath)
    }

    /**
     * 删除临时文件
     * @param downloadDir 下载目录
     * @param fileName 原始文件名
     * @param resType 资源类型
     */
    fun deleteTempFile(downloadDir: String, fileName: String, resType: ResourceType) {
        // The extension must match the one the downloader gives its temporary file. For example,
        // downloadDir "/d", fileName "a" and ZIP give "/d/temp_a.zip", while FILE gives
        // "/d/temp_a".
        val ext = when (resType) {
            ResourceType.ZIP -> ".zip"
            ResourceType.MP3 -> ".mp3"
            ResourceType.MP4 -> ".mp4"
            ResourceType.GIF -> ".gif"
            ResourceType.FILE -> ""
        }
        val path = "$downloadDir/temp_${fileName}$ext"
        // Any exception from the delete is printed and dropped, so a cleanup problem never
        // interrupts the failure path in the listener.
        try {
            FileUtils2.deleteFile(path)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ═══════════════════════════════════════════════════════════
    // 公开API
    // ═══════════════════════════════════════════════════════════

    /**
     * 获取指定URL的下载状态LiveData（线程安全）
     */
    @Synchronized
    fun getLiveData(url: String): MutableLiveData<DownloadState2> {
        // The same URL always maps to the same LiveData, so observers attached earlier keep
        // receiving later downloads of that URL.
        return liveDataByUrl.getOrPut(url) { MutableLiveData() }
    }

    /**
     * 取消所有正在下载中的资源
     */
    fun cancelDownloading() {
        // Only entries whose current state is 1 are touched; they are cancelled in the downloader,
        // released from DownloadCacheHelper and moved to paused with their last progress, so 40
        // stays 40.
        liveDataByUrl.forEach { (url, liveData) ->
            val current = liveData.value
            // state为1表示下载中
            if (current != null && current.state == 1) {
                WowHttpDownloader.cancelDownload(url)
                DownloadCacheHelper.release(url)
                liveData.value = DownloadState2.paused(current.progress)
            }
        }
    }

    /**
     * 请求下载资源
     *
     * @param needDownloadUrl 需要下载的URL
     * @param needDownloadFileName 下载的文件名
     * @return 对应URL的下载状态LiveData
     */
    fun requestDownload(
        needDownloadUrl: String?,
        needDownloadFileName: String?
    ): MutableLiveData<DownloadState2> {
        // 特殊情况：URL或文件名为空，直接返回空数据
        if (needDownloadUrl.isNullOrEmpty() || needDownloadFileName == null) {
            // A null or empty URL, or a null file name, starts no download.
            return emptyLiveData
        }

        val liveData = getLiveData(needDownloadUrl)

        // 特殊情况：当前URL正在下载中，直接返回当前liveData，等待前一个下载结束
        if (liveData.value?.state == 1) {
            // A second request for a URL that is still downloading shares the running download
            // instead of starting another one.
            return liveData
        }

        // 子类判断是否需要刷新，需要先取消所有下载中的资源
        if (needsRefresh(needDownloadUrl)) {
            // This cancels every downloading URL, including this one if it were running, before
            // the new task starts.
            cancelDownloading()
        }

        // 开始下载
        liveData.value = DownloadState2.downloading(liveData.value?.progress ?: 0)
        downloadWith(needDownloadUrl, needDownloadFileName, DownloadListener(liveData, this, needDownloadFileName, needDownloadUrl))
        return liveData
    }

    // ═══════════════════════════════════════════════════════════
    // 内部实现
    // ═══════════════════════════════════════════════════════════

    /**
     * 输出调试日志
     */
    private fun log(content: String) {
        DebugLog.debug(LOG_TAG, content)
    }

    /**
     * 使用WowHttpDownloader实际执行下载
     *
     * @param url 下载地址
     * @param fileName 下载后的文件名
     * @param listener 下载进度监听器
     */
    private fun downloadWith(url: String, fileName: String, listener: ProgressCallback) {
        // The type is resolved once here and again in the listener's failure path; both calls must
        // agree so that the temporary file deleted there matches this task.
        val type = resolveResourceType(url)

        val builder = WowHttpDownloadTask.TaskBuilder().apply {
            setUrl(url)
            setSaveFolder(downloadDir)
            setFileName(fileName)
            setNeedAttachListener(true)
            // Only ZIP tasks ask for unzipping, which is why isFileReady must also accept the
            // unpacked result at the same path.
            setNeedUnzip(type == ResourceType.ZIP)
            setUseClick(true)
            setFunction(this@BaseResourceDownloader.function)
            // The listener is wrapped by DownloadCacheHelper for this URL, and the release calls
            // in cancelDownloading and the failure paths are paired with that wrapping.
            setGoDownloadListener(DownloadCacheHelper.wrapListener(url, listener))
        }
        val task = builder.build()

        when (type) {
            ResourceType.ZIP -> WowHttpDownloader.downloadZip(task)
            ResourceType.MP3 -> WowHttpDownloader.downloadMp3(task)
            ResourceType.MP4 -> WowHttpDownloader.downloadMp4(task)
            ResourceType.GIF -> WowHttpDownloader.downloadGif(task)
            ResourceType.FILE -> WowHttpDownloader.startDownloadTask(task)
        }
    }

    /**
     * 下载监听器实现
     * 根据DownloadState2对LiveData发通知
     */
    private class DownloadListener(
        private val liveData: MutableLiveData<DownloadState2>,
        private val downloader: BaseResourceDownloader,
        private val fileName: String,
        private val url: String
    ) : ProgressCallback {

        override fun onStart() {
        }

        override fun onProgress(speedInBytePerSec: Float) {
            // The value is scaled by 100 and truncated into the progress integer: 0.425 becomes
            // 42.
            liveData.value = DownloadState2.downloading((speedInBytePerSec * 100).toInt())
            downloader.log("文件:$fileName, 下载进度:$speedInBytePerSec")
        }

        override fun onFinish() {
        }

        /**
         * Success is decided by checking the file on disk, not by this callback alone. The
         * expected path is downloadDir plus fileName, so a missing file is treated as a failure.
         */
        override fun onDownloaded(time: Long) {
            val downloadDir = downloader.downloadDir
            val downloadPath = "$downloadDir/$fileName"
            if (downloader.isFileReady(downloadPath)) {
                liveData.value = DownloadState2.success(url)
                downloader.log("文件:${fileName}下载完成")
                downloader.onDownloadResult(true, url)
            } else {
                // 下载失败，清理临时文件
                val resType = downloader.resolveResourceType(url)
                // On failure the temporary file is removed, the state returns to idle so that a
                // later requestDownload can start again, and the cache entry is released before
                // subclasses are told.
                downloader.deleteTempFile(downloadDir, fileName, resType)
                liveData.value = DownloadState2.idle()
                downloader.log("文件:${fileName}下载失败")
                DownloadCacheHelper.release(url)
                downloader.onDownloadResult(false, url)
            }
        }

        override fun onFailed(progress: Int) {
            // This ends the same way as the failure branch of onDownloaded (idle state, release,
            // callback), but no temporary file is deleted here.
            liveData.value = DownloadState2.idle()
            downloader.log("文件:${fileName}下载失败")
            DownloadCacheHelper.release(url)
            downloader.onDownloadResult(false, url)
        }
    }

    /**
     * 资源类型枚举
     */
    enum class ResourceType {
        ZIP, MP3, MP4, GIF, FILE
    }
}
