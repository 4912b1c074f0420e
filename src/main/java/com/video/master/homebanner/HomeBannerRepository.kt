/*
 * Holds the home banner data sources: three fetchers that turn module entries for different module
 * ids into HomeBannerConfig lists, and a position-keyed file cache in the download directory
 * backed by a private BannerDownloader. loadBanner first looks for a cached file for the position
 * and asks the downloader only when none is found. getCachedBannerPath runs the same lookup to
 * return a path. Cached files are named from creative_banner_ plus the position, so a given
 * position always maps to the same names.
 */
package com.video.master.homebanner

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.video.master.baseconfig.bean.HomeBannerConfig
import com.video.master.function.WowFunction
import com.video.master.function.magicvideo.entity.DownloadState2
import com.video.master.function.template.repo.BaseResourceDownloader
import com.video.master.function.template.repo.BaseServerConfigFetcher
import com.video.master.utils.StoragePaths
import com.video.master.utils.LogUtils2
import com.video.master.wowhttp.bean.WowHttpModuleResBean
import java.io.File

object HomeBannerRepository {

    /**
     * One downloader instance is shared by every loadBanner call.
     */
    private val bannerDownloader = BannerDownloader()

    /**
     * Saves into StoragePaths.getDownloadDir(), the same directory findCachedBanner searches, and
     * reports WowFunction.Template as its function.
     */
    private class BannerDownloader: BaseResourceDownloader() {
        override fun needsRefresh(url: String): Boolean {
            return false
        }

        override val downloadDir: String
            get() = StoragePaths.getDownloadDir()

        override val function: WowFunction
            get() = WowFunction.Template
    }


    val mainConfigFetcher = object: BaseServerConfigFetcher<HomeBannerConfig>() {
        override val itemClass: Class<HomeBannerConfig>
            get() = HomeBannerConfig::class.java

        override val moduleId: Int
            get() = 6060

        // Maps each entry field by field, keeping list order and converting id with toInt(); an
        // empty list gives an empty result.
        override fun parseResponse(list: List<WowHttpModuleResBean<*>>): List<HomeBannerConfig> {
            return mutableListOf<HomeBannerConfig>().apply {
                list.forEach {
                    add(
                        HomeBannerConfig(
                            it.id.toInt(),
                            it.url,
                            it.description,
                            it.extra
                        )
                    )
                }
            }.also {
                LogUtils2.debug("HomeConfigManager", "get config:$it")
            }
        }

        override fun useRawResponse(): Boolean {
            return true
        }
    }

    val faceSwapConfigFetcher = object: BaseServerConfigFetcher<HomeBannerConfig>() {
        override val itemClass: Class<HomeBannerConfig>
            get() = HomeBannerConfig::class.java

        override val moduleId: Int
            get() = 33488

        override fun parseResponse(list: List<WowHttpModuleResBean<*>>): List<HomeBannerConfig> {
            return mutableListOf<HomeBannerConfig>().apply {
                list.forEach {
                    add(
                        HomeBannerConfig(
                            it.id.toInt(),
                            it.url,
                            it.description,
                            it.extra
                        )
                    )
                }
            }.also {
                LogUtils2.debug("HomeConfigManager", "face swap get config:$it")
            }
        }

        override fun useRawResponse(): Boolean {
            return true
        }
    }

    /**
     * Unlike the other two fetchers, this one also copies name and icon into each config and does
     * not log the result.
     */
    val secondaryConfigFetcher = object: BaseServerConfigFetcher<HomeBannerConfig>() {
        override val itemClass: Class<HomeBannerConfig>
            get() = HomeBannerConfig::class.java

        override val moduleId: Int
            get() = 33146

        override fun parseResponse(list: List<WowHttpModuleResBean<*>>): List<HomeBannerConfig> {
            return mutableListOf<HomeBannerConfig>().apply {
                list.forEach {
                    add(
                        HomeBannerConfig(
                            it.id.toInt(),
                            it.url,
                            it.description,
                            it.extra,
                            it.name,
                            it.icon
                        )
                    )
                }
            }
        }

        override fun useRawResponse(): Boolean {
            return true
        }
    }


    /**
     * Two layouts are recognised: a single <prefix>.gif, which is the name loadBanner uses for
     * non-zip urls, and a directory named <prefix>, the bare name loadBanner passes for zip urls.
     * Returns null when neither exists or the directory is empty.
     */
    private fun findCachedBanner(filePrefix: String): String? {
        val filePath = StoragePaths.getDownloadDir() + filePrefix
        val file = filePath + ".gif"
        if (File(file).exists()) {
            return file
        }

        val dirFile = File(filePath)
        if (!dirFile.exists()) {
            return null
        }

        val files = dirFile.listFiles()
        if (files.isNullOrEmpty()) {
            return null
        }

        // Returns the first file in listFiles order whose name ends in gif, png or jpg. The three
        // checks do not rank extensions across files, so [a.png, b.gif] yields a.png. With no such
        // file, the first entry is returned whatever its type.
        files.forEach { file ->
            if (file.name.endsWith("gif")) return file.absolutePath
            if (file.name.endsWith("png")) return file.absolutePath
            if (file.name.endsWith("jpg")) return file.absolutePath
        }
        return files[0].absolutePath
    }

    /**
     * For pos 2 the prefix is creative_banner_2. A hit on either cached layout returns a LiveData
     * already holding completed, without starting a download.
     */
    fun loadBanner(url: String, pos: Int): LiveData<DownloadState2> {
        val filePrefix = "creative_banner_$pos"
        val cachedFile = findCachedBanner(filePrefix)
        if (cachedFile != null) {
            return MutableLiveData<DownloadState2>().apply { value = DownloadState2.completed() }
        }
        LogUtils2.debug("HomeConfigManager", "download banner:$url, pos:$pos")
        // Non-zip urls are saved as creative_banner_2.gif regardless of the url's own extension,
        // which is exactly the name the first check in findCachedBanner looks for.
        return if (url.endsWith("zip")) {
            bannerDownloader.requestDownload(url, filePrefix)
        } else {
            bannerDownloader.requestDownload(url, "$filePrefix.gif")
        }
    }

    fun getCachedBannerPath(pos: Int): String? {
        return findCachedBanner("creative_banner_$pos")
    }
}
