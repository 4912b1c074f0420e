/*
 * Produces one splash ad per loader: LoadAdCallback starts a download on a pool thread, and the
 * result is the fresh media, a previously cached file, or a bundled asset. The dispatched flag
 * lets only the first of dispatchAd or notifyFallback reach the callback, and that winner clears
 * the main handler's queue. Downloaded files are recorded both in a process-wide URL-to-path map
 * and in a JSON list that the failure path reads back.
 */
package com.video.master.ad.own

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import androidx.annotation.WorkerThread
import com.google.gson.reflect.TypeToken
import com.video.master.ad.own.cache.AdCache
import com.video.master.ad.own.cache.AdUrls
import com.video.master.ad.own.view.MediaOwnSplashAd
import com.video.master.application.ThreadUtils
import com.video.master.application.WowApplication
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.bean.StatisticsEvent
import com.video.master.utils.JsonUtils
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.log.DebugLog
import java.io.File
import java.io.IOException
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

class OwnSplashAdLoader {

    /**
     * Set by the first successful compareAndSet in dispatchAd or notifyFallback; later calls do
     * nothing.
     */
    private val dispatched = AtomicBoolean()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set to true by LoadAdCallback just before a download is submitted.
     */
    private val downloading = AtomicBoolean()

    /**
     * Must be assigned before any dispatch; both methods are invoked on the main thread.
     */
    lateinit var callback: OwnSplashAdCallback

    private fun submitDownload(config: AdUrls, startTime: Long) {
        // Runs downloadAd off the main thread, since it blocks on Glide's download and writes
        // files.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            downloadAd(config, this@OwnSplashAdLoader, startTime)
        }
    }

    /**
     * Copies the asset only when it is not already in the external cache dir, then uses its path
     * as both media URL and download path.
     */
    private fun getBundledAd(): AdCache {
        // 判断本地媒体是否存在
        val mediaFile = File(
            WowApplication.getApplication().externalCacheDir,
            BUILTIN_MEDIA_NAME
        )
        if (!mediaFile.exists()) {
            // 复制内置媒体
            FileUtils2.copyAssetFile(
                WowApplication.getApplication(),
                BUILTIN_MEDIA_NAME,
                WowApplication.getApplication().externalCacheDir.toString() + "/",
                BUILTIN_MEDIA_NAME
            )
        }

        // 构建一个内置媒体缓存
        return AdCache(
            AdUrls(mediaFile.absolutePath, BUILTIN_MEDIA_JUMP),
            mediaFile.absolutePath
        )
    }

    /**
     * Falls back to the bundled ad when the JSON file is missing, does not parse to a list, or is
     * empty.
     */
    private fun findCachedAd(): AdCache {
        val cacheFile = File(WowApplication.getApplication().externalCacheDir, "own_ad_cache_config.json")
        if (!cacheFile.exists()) {
            return getBundledAd()
        }

        val cacheAds = JsonUtils.fromJsonFile(
            cacheFile.absolutePath,
            ReadCacheListType().type
        ) as? List<AdCache> ?: return getBundledAd()

        if (cacheAds.isEmpty()) {
            return getBundledAd()
        }

        // saveToCache appends new entries at the end, so the list is scanned newest first; with
        // [A, B] where B's file was deleted, A is returned.
        for (cacheAd in cacheAds.reversed()) {
            val mediaPath = cacheAd.downloadPath
            if (File(mediaPath).exists()) {
                return cacheAd
            }
        }

        // 无法使用的缓存文件
        return getBundledAd()
    }

    /**
     * Returns null when external storage is unavailable, in which case downloadAd keeps the Glide
     * temp file path.
     */
    private fun getAdCacheDir(): File? {
        val cacheDir = File(WowApplication.getApplication().externalCacheDir ?: return null, "own_ad_cache")
        if (!cacheDir.exists()) {
            // 建立目录
            cacheDir.mkdirs()
        }
        return cacheDir
    }

    private fun notifyFallback() {
        if (dispatched.compareAndSet(false, true)) {
            mainHandler.removeCallbacksAndMessages(null)

            ThreadUtils.runOnMain {
                callback.onFallback()
            }
        }
    }

    private fun dispatchAd(adCache: AdCache, isCache: Boolean) {
        if (dispatched.compareAndSet(false, true)) {
            mainHandler.removeCallbacksAndMessages(null)

            val application = WowApplication.getApplication()
            ThreadUtils.runOnMain {
                // Built on the main thread with the application context; isCache is true only on
                // the download-failure path.
                val ad = MediaOwnSplashAd(application)
                ad.setUsingAdCache(isCache)
                ad.setOwnSplashAdCache(adCache)
                callback.onAdReady(ad)
            }
        }
    }

    /**
     * Gson type token capturing List<AdCache>; the write path uses its own identical subclass.
     */
    private class ReadCacheListType : TypeToken<List<AdCache>>()

    private class WriteCacheListType : TypeToken<List<AdCache>>()

    /**
     * Merges adCache into the JSON list by mediaUrl: every entry with that URL takes the new
     * config and path, deleting its old file when the path changed; otherwise the entry is
     * appended, and the whole list is rewritten. Example: stored (U, /a) plus new (U, /b) deletes
     * /a and stores (U, /b).
     */
    @WorkerThread
    @Throws(IOException::class)
    private fun saveToCache(adCache: AdCache) {
        val config = adCache.config
        val cacheFile = File(WowApplication.getApplication().externalCacheDir, "own_ad_cache_config.json")
        if (!cacheFile.exists()) {
            cacheFile.createNewFile()
        }

        val cacheAds = JsonUtils.fromJsonFile(
            cacheFile.absolutePath,
            WriteCacheListType().type
        ) as? List<AdCache>

        var isAdd = false
        val finalList: MutableList<AdCache> = ArrayList()
        if (cacheAds != null) {
            finalList.addAll(cacheAds)
        }

        for (ad in finalList) {
            val srcConfig = ad.config
            if (srcConfig.mediaUrl == config.mediaUrl) {
                isAdd = true
                ad.config = config
                if (ad.downloadPath != adCache.downloadPath) {
                    File(ad.downloadPath).delete()
                }
                ad.downloadPath = adCache.downloadPath
                DebugLog.debug(TAG, "更新缓存, $adCache")
            }
        }

        if (!isAdd) {
            finalList.add(adCache)
            DebugLog.debug(TAG, "新增缓存, $adCache")
        }

        DebugLog.debug(TAG, "当前所有缓存:$finalList")
        FileUtils2.writeStringToFile(cacheFile.absolutePath, JsonUtils.toJson(finalList))
    }

    interface OwnSplashAdCallback {
        fun onAdReady(ad: MediaOwnSplashAd?)

        fun onFallback()
    }

    companion object {
        internal const val TAG = "OwnSplashAdLoader"
        private const val BUILTIN_MEDIA_NAME = "own_ad_splash_local.mp4"
        private const val BUILTIN_MEDIA_JUMP = "https://shop.example/#utm_source=video"

        /**
         * Shared by all loaders in the process; maps media URL to a local file path and is checked
         * before any network download.
         */
        private val memoryCache: MutableMap<String, String> = LinkedHashMap()
        /**
         * These accessors expose private loader members to LoadAdCallback.
         */
        fun startDownload(loader: OwnSplashAdLoader, config: AdUrls, startTime: Long) {
            loader.submitDownload(config, startTime)
        }

        fun getDownloading(loader: OwnSplashAdLoader): AtomicBoolean {
            return loader.downloading
        }

        fun getMainHandler(loader: OwnSplashAdLoader): Handler {
            return loader.mainHandler
        }

        fun triggerFallback(loader: OwnSplashAdLoader) {
            loader.notifyFallback()
        }

        /**
         * A memory-cache hit whose file still exists dispatches at once without disk writes or
         * statistics. Otherwise the media is downloaded, copied under a nanoTime name, dispatched,
         * and only then saved to the JSON cache so the write does not delay the ad.
         */
        private fun downloadAd(config: AdUrls, loader: OwnSplashAdLoader, startTime: Long) {
            try {
                //先看内存缓存.
                val cachePath = memoryCache[config.mediaUrl]
                if (cachePath != null && FileUtils2.isFileExist(cachePath)) {
                    // 使用内存缓存
                    DebugLog.debug(TAG, "存在内存缓存, 加载成功:$cachePath")
                    loader.dispatchAd(AdCache(config, cachePath), false)
                    return
                }

                // 下载媒体文件
                val tmpFile = com.bumptech.glide.Glide.with(WowApplication.getApplication())
                    .download(config.mediaUrl)
                    .submit()
                    .get()

                // 将媒体拷贝到指定目录
                val file = loader.getAdCacheDir()
                var newFile: File? = null
                file?.apply {
                    newFile = File(this, System.nanoTime().toString())
                    FileUtils2.copyFile(tmpFile.absolutePath, newFile?.absolutePath)
                }

                // Uses the copy when it exists, else the Glide temp file.
                val downloadPath = if (newFile?.exists() == true) {
                    newFile!!.absolutePath
                } else {
                    tmpFile.absolutePath
                }

                memoryCache[config.mediaUrl] = downloadPath
                DebugLog.debug(TAG, "电商广告下载成功!:$downloadPath")

                // 下载成功
                val adCache = AdCache(config, downloadPath)
                loader.dispatchAd(adCache, false)

                //不论如何都缓存
                loader.saveToCache(adCache)

                //打点下载时间
                val event = StatisticsEvent("a000_start_dsad_req_suc")
                // Whole seconds, truncated: 4500 ms elapsed gives "4".
                event.value = ((System.currentTimeMillis() - startTime) / 1000).toString()
                StatisticsTools.upload(event)
            } catch (e: Exception) {
                e.printStackTrace()
                DebugLog.debug(TAG, "电商广告下载失败, 查找缓存:$e")

                // 下载失败, 降级为缓存文件--或者内部广告
                val adCache = loader.findCachedAd()
                DebugLog.debug(TAG, "存在缓存, 加载成功:$adCache")
                loader.dispatchAd(adCache, true)
            }
        }
    }
}
