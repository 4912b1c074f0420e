/*
 * Tracks whether a template's resources are on disk and publishes a download state through
 * LiveData. At construction the state is set to success straight away if isReady already holds.
 * bind then requests the resource zip and passes every emitted state to handleDownloadResult. Once
 * a state with status 0 has been stored, that handler ignores all later updates. The output
 * provider is picked from the data model on each read.
 */
package com.video.master.function.template.editpage.module.download

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.video.master.function.magicvideo.entity.DownloadState2
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.module.TemplateModuleBase
import com.video.master.function.template.editpage.output.TemplateEffectProvider
import com.video.master.function.template.editpage.output.TemplateOutputProvider
import com.video.master.function.template.editpage.output.TemplateWorkflowProvider
import com.video.master.function.template.repo.TemplateFetcherRegistry
import com.video.master.statistics.StatisticsTools
import com.video.master.utils.file.FileUtils2

/**
 * 模板下载和打开流程处理.
 *
 */

class TemplateDownloadModule(dataModel: TemplateDataModel) : TemplateModuleBase(dataModel) {

    /**
     * Observers of getPlayStateLiveData see this value, which stays empty until the init check or
     * a download result sets it.
     */
    private val downloadState: MutableLiveData<DownloadState2> = MutableLiveData()

    init {
        // isReady has a computed getter and no backing field, so it reads the files already on
        // disk during construction.
        if (isReady)
            downloadState.value = DownloadState2.success()
    }

    override fun bind(owner: LifecycleOwner) {
        // A null zip URL is passed through as is, and every state the downloader emits goes to
        // handleDownloadResult for the lifetime of owner.
        TemplateFetcherRegistry.fileDownloader.requestDownload(dataModel.templateListData?.resourceZipUrl, dataModel.getResourceName()).observe(owner, { state -> handleDownloadResult(state) })
    }

    override fun getPlayStateLiveData(): MutableLiveData<DownloadState2> = downloadState

    override val isReady: Boolean get() {
        val special = dataModel.isSpecialClassify()
        // For special classify templates with artClassType 4, only the background music file
        // decides readiness, and the config files are not checked.
        if (special && dataModel.templateListData?.artClassType == 4) {
            return FileUtils2.isFileExists(dataModel.getBgMusicPath())
        }

        // A null innerResource counts as false, and then either config json or config v2 existing
        // is enough.
        val innerResource = dataModel.templateListData?.innerResource ?: false
        return innerResource || FileUtils2.isFileExists(dataModel.getConfigJsonPath()) ||
                FileUtils2.isFileExists(dataModel.getConfigV2Path())
    }

    private fun handleDownloadResult(state: DownloadState2?) {
        // This is null before any state has been stored, so the first result is always accepted.
        val lastState = downloadState.value?.status
        // 如果上次有文件成功下载，不再处理下载事件
        if (lastState != null && lastState == 0) {
            return
        }
        // A null or failed state overwrites an earlier non-zero state, so a retry can still move
        // the module to status 0 later.
        downloadState.value = state
        if (state?.status == 0) {
            // The success event is uploaded only when status 0 is first stored, because later
            // emissions return early above.
            StatisticsTools.uploadEventFields("a000_funny_dlff_suc", dataModel.templateListData?.moduleName, "3")
        }
    }

    /**
     * A new provider instance is built on every read and holds no state from earlier reads.
     */
    override val output: TemplateOutputProvider get() {
        return if (dataModel.isWorkflowTemplate()) {
            TemplateWorkflowProvider(dataModel)
        } else {
            TemplateEffectProvider(dataModel)
        }
    }

}
