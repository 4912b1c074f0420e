/*
 * Manages one downloadable effect bundle described by a TemplateListData: its unpacked folder,
 * whether it is ready, and the JSON configs parsed from it. If the folder already exists at
 * construction with no leftover temp zip, the configs are parsed immediately and liveData starts
 * at success. Otherwise the caller must call observeResource. That relays the downloader's states
 * into liveData, parses the configs once status 0 arrives, and then stops updating.
 * getFilterImagePath and isDualMode read effectConfig, so they give "" or false until the configs
 * are loaded.
 */
package com.video.master.function.sticker

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.video.master.function.magicvideo.entity.DownloadState2
import com.video.master.function.shot.effect.config.EffectConfigBean
import com.video.master.function.shot.effect.config.SourceConfigBean
import com.video.master.function.template.entity.TemplateListData
import com.video.master.function.template.repo.TemplateFetcherRegistry
import com.video.master.statistics.StatisticsTools
import com.video.master.utils.JsonUtils
import com.video.master.utils.file.FileUtils2
import java.io.File

class StickerResourceManager(
    private val bean: TemplateListData
) {

    /**
     * Stays null when config.json is absent or fails to parse. The same holds for the two source
     * configs below.
     */
    var effectConfig: EffectConfigBean? = null
        private set
    var sourceConfig1: SourceConfigBean? = null
        private set
    var sourceConfig2: SourceConfigBean? = null
        private set
    /**
     * Holds the latest download state. It is set to success at construction when the files are
     * already on disk, and otherwise only by observeResource.
     */
    val liveData = MutableLiveData<DownloadState2>()

    init {
        if (isResourceReady()) {
            loadConfigs()
            liveData.value = DownloadState2.success()
        }
    }

    private val moduleName: String
        get() = bean.moduleName.orEmpty()

    // The zip is fetched and unpacked by the template file downloader, into its own folder.
    val baseDir: String
        get() = TemplateFetcherRegistry.fileDownloader.downloadDir + moduleName

    private val configFilePath: String
        get() = "$baseDir/config.json"

    fun getFilterImagePath(): String {
        // Returns "" when there is no config or the named file is not on disk. For example,
        // filterImageName "lut.png" resolves to baseDir/lut.png only if that file exists.
        val effectConfig = effectConfig ?: return ""
        val path = "$baseDir/${effectConfig.filterImageName}"
        if (!File(path).exists()) {
            return ""
        }
        return path
    }

    fun getStickerDir(): String {
        return "$baseDir/sticker"
    }

    fun isDualMode(): Boolean {
        return effectConfig?.isDualMode == true
    }

    /**
     * Each file is parsed independently, so a missing or broken file leaves only its own field
     * unchanged.
     */
    private fun loadConfigs() {

        // 1. effect config
        File(configFilePath).apply {
            if (exists()) {
                try {
                    // The !! turns a null parse result into an exception, which is caught below,
                    // so the field keeps its previous value.
                    effectConfig = JsonUtils.parseFile<EffectConfigBean>(absolutePath, EffectConfigBean::class.java)!!
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // 2. sourceConfig1
        File(baseDir, "source1config.json").apply {
            if (exists()) {
                try {
                    sourceConfig1 = JsonUtils.parseFile<SourceConfigBean>(absolutePath, SourceConfigBean::class.java)!!
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // 3. sourceConfig2
        File(baseDir, "source2config.json").apply {
            if (exists()) {
                try {
                    sourceConfig2 = JsonUtils.parseFile<SourceConfigBean>(absolutePath, SourceConfigBean::class.java)!!
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Each call subscribes a new observer to the downloader's request for this zip URL and module
     * name.
     */
    fun observeResource(owner: LifecycleOwner) {
        val remoteUrl = bean.resourceZipUrl
        val localPath = moduleName
        TemplateFetcherRegistry.fileDownloader.requestDownload(remoteUrl, localPath).observe(owner) {
            // Once loaded successfully (status 0), later updates are ignored
            val state = liveData.value?.status
            // Ignoring later emissions keeps liveData from dropping back from success and stops
            // the configs being parsed again.
            if (state != null && state == 0) {
                return@observe
            }
            when (it.status) {
                -1 -> StatisticsTools.uploadEventField("shoot_lense_load_fail", localPath)
                0 -> loadConfigs()
            }
            liveData.value = it
        }
    }

    // True when the unpacked resources exist and no leftover temp zip remains;
    // otherwise any partial files are removed.
    fun isResourceReady(): Boolean {
        // The temp zip name comes from the module name; for "abc" it is downloadDir +
        // "temp_abc.zip".
        val temp = TemplateFetcherRegistry.fileDownloader.downloadDir + "temp_" + moduleName + ".zip"
        // Ready means the folder exists and the temp zip does not. In every other combination,
        // whatever exists is deleted so the next download starts from nothing.
        if (FileUtils2.exists(baseDir) && !FileUtils2.exists(temp)) {
            return true
        }
        if (FileUtils2.exists(baseDir)) {
            FileUtils2.deleteDir(baseDir)
        }
        if (FileUtils2.exists(temp)) {
            FileUtils2.deleteFile(temp)
        }
        return false
    }

}
