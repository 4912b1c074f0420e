/*
 * Drives the outer controls of the template edit page: the close button, back handling, and the
 * save and edit actions that turn the current template result into an exported video. Save and
 * edit requests arrive as TemplateEditEvent values collected from the edit view model's flow.
 * ResultStateCollector first sets the global banner switch, which exportVideo reads later.
 * exportVideo picks an output size and waits for the filter result, then performVideoCompose
 * renders through either VideoExportManager.makeVideo or VideoTemplateSaver. Both paths end in
 * openResultPage, which opens the editor, opens sharing or just updates the loading state.
 */
package com.video.master.function.template.editpage.module

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.video.master.R
import com.video.master.ad.rewards.result.FrontAnimalResultActivity
import com.video.master.ad.rewards.result.FrontCartoonResultActivity
import com.video.master.application.EventBusHelper
import com.video.master.application.ThreadUtils
import com.video.master.application.WowApplication
import com.video.master.av.picvideo.BaseVideoMaker
import com.video.master.common.ui.dialog.CommonConfirmDialog
import com.video.master.common.ui.dialog.Confirm1Dialog
import com.video.master.function.edit.EditStatistics
import com.video.master.function.edit.data.ClipSequence
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.event.EditShareFinishEvent
import com.video.master.function.home.home2.HomeFunction2Activity
import com.video.master.function.share.ShareStatistics
import com.video.master.function.template.editpage.base.TemplateEditEvent
import com.video.master.function.template.editpage.base.VideoExportManager
import com.video.master.function.template.editpage.base.VideoTemplateSaver
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.function.template.editpage.output.FilterResult
import com.video.master.function.template.repo.entity.Status
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.media2.VideoExportConfig
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.PayManager
import com.video.master.ui.FeatureSwitches
import com.video.master.utils.ContextUtils
import com.video.master.utils.MediaUtil
import com.video.master.utils.StoragePaths
import com.video.master.utils.StringUtils2
import com.video.master.utils.ToastUtils2
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.log.DebugLog
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Holds no state of its own beyond pageView, so every decision reads the host's templateDataModel,
 * player and flags at the moment it runs.
 */
class TemplateOuterController(
    rootView: View,
    private val closeView: View,
    val host: TemplateEditHost<out FragmentActivity>
) : View.OnClickListener {

    private val pageView = VideoExportManager(host.host, rootView as ViewGroup)

    init {
        initViews()
    }

    /**
     * Only removes this controller from the event bus if it is already registered; initViews is
     * where registration happens.
     */
    fun registerBus() {
        EventBusHelper.unregisterIfRegistered(this)
    }

    /**
     * Returns true when the back action has been consumed here. While an export is running, back
     * is swallowed silently. While the player is playing, it pauses and asks the user before
     * leaving. Otherwise it returns false and the caller decides what to do.
     */
    fun handleBack(): Boolean {
        StatisticsTools.uploadEventFields(
            "c000_funny_detail_back",
            host.templateDataModel?.templateListData?.moduleName, "3"
        )
        if (pageView.isExporting) {
            return true
        } else if (host.playerControl?.isPlaying() == true) {
            host.playerControl?.pause()
            showNotCreatedDialog()
            return true
        }
        return false
    }

    override fun onClick(v: View) {
        if (v == closeView) {
            // Resets the edit and finishes only when handleBack declined the event; the playing
            // case finishes later through the dialog's confirm.
            if (!handleBack()) {
                host.resetEdit()
                host.host.finish()
            }
        }
    }

    /**
     * 分享后
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSharePageFinish(event: EditShareFinishEvent) {
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing home activity instance and drops the
        // activities above it; this page is then finished explicitly.
        if (event.isFlagFinish) {
            val intent = Intent(host.host, HomeFunction2Activity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            host.host.startActivity(intent)
            host.host.finish()
        }
    }

    /**
     * Registers on the bus and starts collecting edit events in the activity's lifecycleScope, so
     * collection stops when that scope is cancelled with the activity.
     */
    private fun initViews() {
        EventBusHelper.register(this)
        host.host.lifecycleScope.launch {
            host.getEditViewModel().eventFlow.collect(ResultStateCollector(this@TemplateOuterController))
        }
        closeView.setOnClickListener(this)
    }

    /**
     * The fast-click guard runs before anything else, so a double tap neither pauses twice nor
     * logs twice. When host.isVip() is true the method returns after logging and nothing is saved
     * here.
     */
    private fun onSaveClicked() {
        if (ContextUtils.isFastClick()) return
        host.playerControl?.pause()
        StatisticsTools.uploadEventFields4(
            "c000_funny_save",
            host.templateDataModel?.templateListData?.moduleName,
            "3",
            "1",
            ""
        )
        if (host.isVip()) return
        saveToGallery()
    }

    /**
     * Confirming discards the edit and finishes the page; cancel and back only close the dialog
     * and leave playback paused.
     */
    private fun showNotCreatedDialog() {
        val dialog = Confirm1Dialog(host.host, false).apply {
            setMessageGravity(Gravity.CENTER)
            setMessageText(R.string.template_video_not_create_hint)
            setConfirmText(R.string.yes)
            setCancelText(R.string.no)
            setConfirmListener(object : CommonConfirmDialog.ConfirmListener {
                override fun onBack() {}
                override fun onCancel() {}
                override fun onConfirm() {
                    host.resetEdit()
                    host.host.finish()
                }
            })
        }
        dialog.show()
    }

    /**
     * A previewing host exports a freshly composed video. Otherwise the model's primary photo path
     * is inserted into the media store as-is. A missing model or an empty path stops here with
     * setLoading(false).
     */
    private fun saveToGallery() {
        if (host.isPreviewing()) {
            exportVideo(false)
            return
        }
        val model = host.templateDataModel
        if (model == null) {
            host.setLoading(false)
            return
        }
        val videoPath = model.getPrimaryPhotoPath()
        if (videoPath.isEmpty()) {
            host.setLoading(false)
            return
        }
        // Insertion runs on an IO thread and the success toast on the main thread; errors are not
        // handled by this chain, so the toast shows only when the insert completes.
        Observable.just(File(videoPath))
            .subscribeOn(Schedulers.io())
            //保存到相册
            .observeOn(Schedulers.io())
            .doOnNext { file -> saveToAlbum(file) }
            .observeOn(AndroidSchedulers.mainThread())
            //显示界面成功
            .doOnComplete { showSaveSuccess() }
            .subscribe()
    }

    //保存到相册
    private fun saveToAlbum(file: File) {
        FileUtils2.insertMediaFile(file.absolutePath, file.name)
    }

    /**
     * setLoading(true) is called after a successful save; the failure branches above pass false.
     */
    private fun showSaveSuccess() {
        ToastUtils2.showToast(
            WowApplication.getApplication(),
            StringUtils2.getStringById(R.string.save_success)
        )
        host.setLoading(true)
    }

    private fun onEditClicked() {
        if (ContextUtils.isFastClick()) return
        host.playerControl?.pause()
        StatisticsTools.uploadEventFields4(
            "c000_funny_edit",
            host.templateDataModel?.templateListData?.moduleName,
            "3",
            "1",
            ""
        )
        if (host.isVip()) return
        showEditDialog()
    }

    /**
     * Only the confirm button exports, with forEditing true. Back and cancel both log the same "2"
     * choice and do nothing else.
     */
    private fun showEditDialog() {
        pageView.showConfirmDialog(host.host, R.string.face_joke_edit_dialog,
            object : CommonConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    if (ContextUtils.isFastClick()) return
                    StatisticsTools.uploadEventFields(
                        "c000_funny_edit_pop", "1", "3"
                    )
                    // Posts the export to the main thread, because exportVideo touches views and
                    // observes LiveData-style results with the host as lifecycle owner.
                    ThreadUtils.runOnMain { exportVideo(true) }
                }

                override fun onBack() {
                    StatisticsTools.uploadEventFields(
                        "c000_funny_edit_pop", "2", "3"
                    )
                }

                override fun onCancel() {
                    StatisticsTools.uploadEventFields(
                        "c000_funny_edit_pop", "2", "3"
                    )
                }
            }
        )
    }

    private fun exportVideo(forEditing: Boolean) {
        pageView.resetOverlay()
        EditStatistics.reportSave("5", "2")
        if (host.templateDataModel?.isFromHomeTab == true) {
            StatisticsTools.uploadEventFields(
                "c000_faceswap_video_save",
                host.getTemplateId(),
                if (forEditing) "0" else "1"
            )
        }

        // The banner switch is read once, before the async work, so changes made by setExportFlag
        // after this point do not affect this export.
        val oldIsBannerRequired = FeatureSwitches.isBannerEnabled
        val outputProvider = host.getModuleHolder().output
        val videoInfo = outputProvider.getVideoInput(false)

        val outputWidth: Int
        val outputHeight: Int
        // The special classes snap to a standard resolution in the order 720, 1080, 480, then raw.
        // For example, if getResolutionSizes returns entries only for 480 and 1080, the output
        // uses the 1080 width and height pair. All other templates keep the source video's size.
        if (host.templateDataModel?.isSpecialClassify() == true || host.templateDataModel?.isSpecialClassifyAlt() == true) {
            val resolutions =
                MediaUtil.getResolutionSizes(videoInfo.videoInfo.width, videoInfo.videoInfo.height)
            val size480 = resolutions[480]
            val size720 = resolutions[720]
            val size1080 = resolutions[1080]
            if (size720 != null) {
                outputWidth = size720[0]
                outputHeight = size720[1]
                DebugLog.debug("TemplateOutput", "use 720p")
            } else if (size1080 != null) {
                outputWidth = size1080[0]
                outputHeight = size1080[1]
                DebugLog.debug("TemplateOutput", "use 1080p")
            } else if (size480 != null) {
                outputWidth = size480[0]
                outputHeight = size480[1]
                DebugLog.debug("TemplateOutput", "use 480p")
            } else {
                outputWidth = videoInfo.videoInfo.width
                outputHeight = videoInfo.videoInfo.height
                DebugLog.debug("TemplateOutput", "use raw video")
            }

            DebugLog.debug("TemplateOutput", "final output: [$outputWidth, $outputHeight]")
        } else {
            outputWidth = videoInfo.videoInfo.width
            outputHeight = videoInfo.videoInfo.height
        }

        val sourceConfig =
            FitSizeCalculator.create(videoInfo, outputWidth, outputHeight, oldIsBannerRequired, false)
        // Observed with the host as lifecycle owner. Any emission whose status is not
        // CODE_STAGE_ALL_FINISH, including a null result, hides the overlay and stops there. Only
        // the all-finished emission continues to composing.
        outputProvider.generateResultAsync(sourceConfig)
            .observe(
                host.host
            ) { filterResult: FilterResult? ->
                if (filterResult?.status != Status.CODE_STAGE_ALL_FINISH) {
                    pageView.hideOverlay()
                    return@observe
                }
                val filter = filterResult!!.filter!!
                performVideoCompose(sourceConfig, videoInfo, filter, forEditing)
            }
    }

    private fun performVideoCompose(
        sourceConfig: FitSizeCalculator,
        clip: MediaClip,
        filter: ImageFilter,
        forEditing: Boolean
    ) {
        val exportConfig = VideoExportConfig()
        val file = File(clip.videoInfo.path)
        // A null file means no output location could be created; the user sees an error toast and
        // no export starts.
        val dstVideo = StoragePaths.createOutputFile(
            WowApplication.getApplication(),
            2
        )
        if (dstVideo == null) {
            ToastUtils2.showErrorToast(host.host, "Generate Failed.")
            Log.e("TemplateOutput", "dstVideo is null ,Failed to create file")
            return
        }
        // Templates that are neither art class 5 or 6 nor marked complexCompose use the simple
        // maker path. That path casts the filter to FilterGroup and sizes the output from the
        // source for the special classes and from the calculator's output size for the rest.
        if (host.templateDataModel?.isArtClass5Or6() != true
            && host.templateDataModel?.videoConfig?.complexCompose != true
        ) {
            val isSpecialClassify =
                host.templateDataModel?.isSpecialClassify() == true || host.templateDataModel?.isSpecialClassifyAlt() == true ||
                        host.templateDataModel?.isArtClass23() == true
            pageView.makeVideo(
                clip, exportConfig, file, dstVideo, filter as FilterGroup,
                if (isSpecialClassify) sourceConfig.sourceWidth else sourceConfig.outputWidth,
                if (isSpecialClassify) sourceConfig.sourceHeight else sourceConfig.outputHeight,
                clip.videoInfo.trimEnd, ComposeCallback(forEditing, this@TemplateOuterController)
            )
        } else {
            // The complex path treats the clip as a ClipSequence and hands progress, success and
            // failure to VideoTemplateSaver. On success the file is copied to the album on IO,
            // then onComposeDone runs on the main thread. On failure the export is cancelled with
            // an error toast.
            val model = host.templateDataModel!!
            val sequence = clip as ClipSequence
            val onProgress: (Float) -> Unit = { pageView.updateProgress(it) }
            val onSuccess: (File) -> Unit = { videoFile ->
                Observable.just(videoFile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .doOnNext { file -> copyToAlbumIfNeeded(forEditing, file) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete { onComposeDone(videoFile, forEditing) }
                    .subscribe()
            }
            val onFailure: () -> Unit = {
                pageView.cancelExport()
                ToastUtils2.showErrorToast(host.host, "Generate Failed.")
            }
            VideoTemplateSaver(
                model, sourceConfig, sequence, filter, dstVideo,
                onProgress, onSuccess, onFailure
            ).startExport()
        }
    }

    /**
     * Runs on an IO thread; files exported for editing stay out of the gallery.
     */
    private fun copyToAlbumIfNeeded(forEditing: Boolean, file: File) {
        //非编辑模式才会去添加到本地相册
        if (!forEditing) {
            FileUtils2.insertVideoFile(file.absolutePath, file.name)
        }
    }


    /**
     * The result page opens only from the callback passed to pageView.exportVideo, after the page
     * view finishes its own export handling.
     */
    private fun onComposeDone(outputFile: File, forEditing: Boolean) {
        pageView.exportVideo(outputFile) { openResultPage(forEditing, outputFile.absolutePath) }
    }

    /**
     * Reports elapsed time from pageView.startTime. When the host is not editing, or this export
     * is for editing, it opens the editor or the share page and returns. The remaining case, a
     * plain save while the host is editing, only sets loading to true.
     */
    private fun openResultPage(forEditing: Boolean, outputPath: String) {
        ShareStatistics.reportSaveSuccessDetail(
            System.currentTimeMillis() - pageView.startTime, "2", "5"
        )
        if (!host.isEditing() || forEditing) {
            // A TemplateFragmentHost reports "21" as the source module; every other host reports
            // "18".
            val fromModule =
                if (host is TemplateFragmentHost) "21" else "18"
            if (forEditing) {
                val bundle = Bundle()
                bundle.putString(
                    "key_video_edit_resource_name",
                    host.templateDataModel?.templateListData?.moduleName
                )
                pageView.openEditor(host.host, fromModule, outputPath, bundle)
            } else {
                pageView.shareVideo(host.host, "18", outputPath)
            }
            return
        }
        host.setLoading(true)
    }

    /**
     * Writes a process-wide switch that exportVideo reads when it starts. Callers must set it
     * before triggering an export.
     */
    private fun setExportFlag(needBanner: Boolean) {
        FeatureSwitches.isBannerEnabled = needBanner
    }

    /**
     * Listener for the simple makeVideo path. It copies the file to the album when not editing,
     * then opens the result page directly, without the pageView.exportVideo step used by the
     * complex path.
     */
    class ComposeCallback(
        private val forEditing: Boolean,
        private val controller: TemplateOuterController
    ) : BaseVideoMaker.ClipExportListener {
        /**
         * Progress from the maker is ignored, so the page view gets no progress updates on this
         * path.
         */
        override fun onProgress(progress: Float, currentDuration: Long) = Unit

        override fun onComplete(outputFile: File) {
            Observable.just(outputFile)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext { file -> controller.copyToAlbumIfNeeded(forEditing, file) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { notifyResult(outputFile) }
                .subscribe()
        }

        private fun notifyResult(outputFile: File) {
            controller.openResultPage(forEditing, outputFile.absolutePath)
        }

        /**
         * An error only shows a toast; nothing here hides the overlay or cancels the export state.
         */
        override fun onError() {
            ToastUtils2.showErrorToast(controller.host.host, "Generate Failed.")
        }
    }

    //region result Page
    class ResultStateCollector(private val controller: TemplateOuterController) :
        FlowCollector<Any> {
        /**
         * Every emitted value is cast to TemplateEditEvent; other event types are ignored.
         * ConfirmEvent means save, and it enables the banner switch only for users without a
         * purchase. CloseEvent means edit, and it always disables the switch. Each branch then
         * logs a result-page stat, with "1" for a cartoon host and "2" for an animal host.
         */
        override suspend fun emit(value: Any) {
            val event = value as TemplateEditEvent
            if (event is TemplateEditEvent.ConfirmEvent) {
                // Runs before onSaveClicked so that the export started from it reads the updated
                // switch. When a purchase exists, the switch keeps whatever value it already had.
                if (!PayManager.isPurchased()) controller.setExportFlag(true)
                controller.onSaveClicked()
                when (controller.host) {
                    is FrontCartoonResultActivity -> {
                        StatisticsTools.uploadEventFields4(
                            "adflow_result_save",
                            "",
                            "1",
                            controller.host.getTemplateId(),
                            ""
                        )
                    }

                    is FrontAnimalResultActivity -> {
                        StatisticsTools.uploadEventFields4(
                            "adflow_result_save",
                            "",
                            "2",
                            controller.host.getTemplateId(),
                            ""
                        )
                    }
                }

            } else if (event is TemplateEditEvent.CloseEvent) {
                controller.setExportFlag(false)
                controller.onEditClicked()
                when (controller.host) {
                    is FrontCartoonResultActivity -> {
                        StatisticsTools.uploadEventDetail(
                            "adflow_result_edit", "1"
                        )
                    }

                    is FrontAnimalResultActivity -> {
                        StatisticsTools.uploadEventDetail(
                            "adflow_result_edit", "2"
                        )
                    }
                }
            }
        }
    }
    //endregion result Page
}
