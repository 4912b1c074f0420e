/*
 * Output provider for workflow templates. processSource chooses a WorkflowBean according to
 * sourceConfig.isLooping. If there is none, it builds the filters at once. Otherwise it runs
 * WorkflowPerformer and builds them only when the request succeeds. Building loads the template
 * config and config_v2, wraps its layers in a FilterGroup and, when not looping, attaches a clip
 * made from the afterWorkflow splices. getVideoInput and getMusicPath resolve paths from
 * videoConfig.
 */
package com.video.master.function.template.editpage.output

import androidx.lifecycle.MutableLiveData
import com.video.master.function.edit.data.ClipSequence
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.PathResolver
import com.video.master.function.template.editpage.contract.process.WorkflowBean
import com.video.master.function.template.editpage.contract.process.WorkflowPerformer
import com.video.master.function.template.editpage.contract.v2.TemplateConfigResolver
import com.video.master.function.template.entity.VideoConfigBean
import com.video.master.function.template.repo.entity.Status
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.bean.StatisticsEvent
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.log.DebugLog

/**
 * 模板核功能，ai换脸
 *
 */
class TemplateWorkflowProvider(dataModel: TemplateDataModel) : TemplateOutputProvider(dataModel) {

    //特效执行
    private fun runWorkflow(sourceConfig: FitSizeCalculator, data: MutableLiveData<FilterResult?>) {
        val group = FilterGroup()
        val filters: MutableList<ImageFilter> = ArrayList()
        try {
            // The configs must be loaded first, because the filters (config_v2.json's layers) and
            // the afterWorkflow splices come from them.
            dataModel.loadTemplateConfig()
            dataModel.loadConfigV2()
            // The layers are sized from sourceConfig, and the whole group is posted as one filter.
            filters.addAll(dataModel.configV2Handler.buildLayers(sourceConfig))
            group.setFilters(filters)
            val afterWorkflow = dataModel.videoConfig?.video?.afterWorkflow
            // When looping, no video switch is attached. The clip is also null if any
            // afterWorkflow splice file is missing.
            val normalInput = if (afterWorkflow != null && !sourceConfig.isLooping) {
                buildInputFromSplices(afterWorkflow)
            } else null
            // postValue is used because this runs off the main thread, on the pool thread or
            // inside the workflow callback.
            data.postValue(createResult(group, normalInput))
        } catch (e: TemplateConfigResolver.ArgumentException) {
            e.printStackTrace()
            data.postValue(failedResult())
        } catch (e: Exception) {
            e.printStackTrace()
            data.postValue(failedResult())
        }
    }

    override fun getVideoInput(useMasked: Boolean): MediaClip {
        // Without a video config, the template's own video path is used.
        val video = dataModel.videoConfig?.video ?: return MediaClip(dataModel.getVideoPath())

        if (useMasked) {
            // If masked is absent, the default path is used. If masked exists but a file is
            // missing, an empty-path clip is returned instead.
            val masked = video.masked ?: return MediaClip(dataModel.getVideoPath())
            return buildInputFromSplices(masked) ?: MediaClip("")
        }

        // The order of preference is the afterWorkflow output, then the normal splices, then the
        // default video path.
        val afterWorkflow = video.afterWorkflow
        if (afterWorkflow != null) {
            buildInputFromSplices(afterWorkflow)?.let {
                DebugLog.debug("TemplateWorkflow", "use cache video success")
                return it
            }
        }
        val normal = video.normal
        if (normal != null) {
            buildInputFromSplices(normal)?.let {
                DebugLog.debug("TemplateWorkflow", "use normal source")
                return it
            }
        }
        return MediaClip(dataModel.getVideoPath())
    }

    private fun buildInputFromSplices(splices: List<VideoConfigBean.Splice>): MediaClip? {
        //使用工作流程后的url视频结果
        if (splices.size == 1) {
            val url = PathResolver.resolvePath(splices[0].path, dataModel) as String?
            if (FileUtils2.isFileExists(url)) {
                return when (splices[0].type) {
                    "photo" -> MediaClip(url, splices[0].duration)
                    else -> MediaClip(url)
                }
            } else return null
        }

        //有多个时间轴的视频
        val sequence = ClipSequence()

        splices.forEach {
            val url = PathResolver.resolvePath(it.path, dataModel) as String?

            if (!FileUtils2.isFileExists(url)) {
                // One missing file makes the whole sequence null, so callers fall back to the next
                // source.
                return null
            }

            when (it.type) {
                "photo" -> sequence.addImageClip(url, it.duration)
                else -> sequence.addClip(url)
            }
        }
        return sequence
    }

    override fun getMusicPath(useMasked: Boolean): String? {
        // Only the requested variant is used. If it is missing, the result is null, with no
        // fallback to the other variant.
        val music = dataModel.videoConfig?.music ?: return null
        return when {
            useMasked && music.masked != null -> PathResolver.resolvePath(music.masked, dataModel) as String?
            !useMasked && music.normal != null -> PathResolver.resolvePath(music.normal, dataModel) as String?
            else -> null
        }
    }

    override fun processSource(sourceConfig: FitSizeCalculator, liveData: MutableLiveData<FilterResult?>) {
        // Progress is reset to 0 with postValue because this runs on a worker thread.
        dataModel.requestProgress.postValue(0F)
        // Looping previews use the bean without payment, and a null bean skips the request.
        val workflowBean = if (sourceConfig.isLooping) {
            dataModel.workflowBeanNoPay
        } else {
            dataModel.workflowBean
        }
        if (workflowBean == null) {
            runWorkflow(sourceConfig, liveData)
        } else {
            startRequestWorkflow(sourceConfig, workflowBean, liveData)
        }
    }

    //上报统计
    private fun reportRequestStat(startTime: Long, success: Boolean) {
        // Only requests from the home tab are reported.
        if (!dataModel.isFromHomeTab) return
        // The cost is counted in whole seconds and truncated, so 2500 ms reports 2.
        val cost = (System.currentTimeMillis() - startTime).div(1000)
        StatisticsTools.upload(StatisticsEvent("a000_faceswap_request").apply {
            moduleName = dataModel.templateListData?.moduleName
            costTime = cost.toString()
            // A success is reported as 0 and a failure as 1.
            result = if (success) {
                "0"
            } else "1"
        })
    }

    private fun startRequestWorkflow(
        sourceConfig: FitSizeCalculator,
        workflowBean: WorkflowBean,
        liveData: MutableLiveData<FilterResult?>,
    ) {
        val startTime = System.currentTimeMillis()
        //云端工作流程，执行，完成后才可用预览
        WorkflowPerformer(dataModel, sourceConfig, workflowBean, {
            reportRequestStat(startTime, it)
            // The report is sent before the result is built or the failure is posted.
            if (it) {
                //成功
                runWorkflow(sourceConfig, liveData)
            } else {
                //请求失败
                liveData.postValue(failedResult(Status.CODE_REQUEST_SERVICE_ERROR))
            }
        }) {
            // setValue is used, so progress callbacks must arrive on the main thread.
            dataModel.requestProgress.value = it
        }.start()
    }
}
