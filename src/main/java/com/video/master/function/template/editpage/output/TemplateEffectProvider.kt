/*
 * Turns a template's user photos and videos into a filter result that is posted to a LiveData,
 * sometimes after a remote effect request whose output feeds the final render. processSource
 * checks the template data and photos, then extracts frames from any video inputs. It then calls
 * processEffect, which either builds the filter group at once or sends the photo to one of five
 * request flows chosen by classify and artClassType. Each flow reports back through a callback or
 * a LiveData observer, updates the shared dataModel (effectItems, extraPhotos, extraData) and the
 * FitSizeCalculator's media, and ends by posting a success or failure FilterResult. All request
 * flows report progress through one lazily built CombinedProgressScheduler.
 */
package com.video.master.function.template.editpage.output

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.video.master.application.ThreadUtils
import com.video.master.application.WowApplication
import com.video.master.function.edit.data.ClipSequence
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.attach.FilterChain
import com.video.master.function.template.editpage.contract.process.CombinedProgressScheduler
import com.video.master.function.template.frame.FrameBatchExtractor
import com.video.master.function.template.repo.AnimalFaceRepository
import com.video.master.function.template.repo.ColorizePhotoRepo
import com.video.master.function.template.repo.FakeFaceRepository
import com.video.master.function.template.repo.OldPhoto3Workflow
import com.video.master.function.template.repo.entity.EffectRequestCompact
import com.video.master.function.template.repo.entity.Status
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.bean.StatisticsEvent
import com.video.master.utils.MediaUtil
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.isNullOrEmpty
import com.video.master.utils.log.DebugLog
import com.video.master.utils.parseIntOrZero

class TemplateEffectProvider(dataModel: TemplateDataModel) : TemplateOutputProvider(dataModel) {

    /**
     * Both values are copied from templateListData once, in init, and default to 0 when it is
     * null; a later loadTemplateConfig call does not refresh them.
     */
    private val classify: Int
    private val artClassType: Int

    /**
     * Built on first use, so parallelCount is read only once. The lambda sets the LiveData value
     * directly, which LiveData allows only on the main thread.
     */
    private val progressScheduler by lazy {
        CombinedProgressScheduler(parallelCount) { dataModel.requestProgress.value = it }
    }

    /**
     * Receives the animal-face repository's results and turns them into FilterResults on the given
     * LiveData; it keeps its own reference to the provider because it is a static nested class.
     */
    private class PhotoEffectCallback(
        private val sourceConfig: FitSizeCalculator,
        private val provider: TemplateEffectProvider,
        private val liveData: MutableLiveData<FilterResult?>
    ) : AnimalFaceRepository.AnimalFaceCallback {

        /**
         * Stores the returned image URL in the shared extra data under a fixed key, for use
         * outside this class.
         */
        override fun onImageReady(url: String) {
            provider.dataModel.extraData["template_effect_photo"] = url
        }

        /**
         * Recomputes the fit for the returned video before building filters, because the filter
         * chain is built from the updated sourceConfig. postValue is used because this callback
         * may run off the main thread.
         */
        override fun onVideoReady(path: String, animalName: String) {
            // 设置媒体参数
            val clip = MediaClip(path)
            sourceConfig.media = clip
            sourceConfig.computeFit()

            val config = getRenderConfig(provider, sourceConfig)
            provider.dataModel.templateEffectInfo.postValue(animalName)

            liveData.postValue(provider.createResult(config, clip))
        }

        /**
         * Any failure is reported with the single download-failed status, whatever caused it.
         */
        override fun onFailed() {
            liveData.postValue(provider.failedResult(Status.CODE_IMAGE_DOWNLOAD_FAILED))
        }
    }

    companion object {
        private const val TAG = "TemplateEffectProvider"

        private fun runCallable(runnable: () -> Unit) {
            runnable()
        }

        /**
         * Must run on the main thread, because observeForever requires it; callers post to the
         * main looper first.
         */
        private fun observeOldPhotoWorkflow(
            workflow: OldPhoto3Workflow,
            sourceConfig: FitSizeCalculator,
            provider: TemplateEffectProvider,
            liveData: MutableLiveData<FilterResult?>
        ) {
            // This observer removes itself once the workflow emits a final success or failure
            // status, so that status is handled only once.
            workflow.observeForever(object : Observer<Status?> {
                override fun onChanged(status: Status?) {
                    when (status) {
                        Status.CODE_IMAGE_UPLOAD_FAILED,
                        Status.CODE_FAILED_OTHER_REASON,
                        Status.CODE_IMAGE_DOWNLOAD_FAILED,
                        Status.CODE_STAGE_ALL_FINISH -> workflow.removeObserver(this)
                        else -> {}
                    }
                    // The handler is called after the observer has been removed, so a final status
                    // is still handled exactly once.
                    onOldPhotoStatus(sourceConfig, workflow, provider, liveData, status)
                }
            })
        }

        /**
         * Maps the three failure statuses to one download-failed result; on CODE_STAGE_ALL_FINISH
         * it builds the output media, and it ignores all other statuses.
         */
        private fun onOldPhotoStatus(
            sourceConfig: FitSizeCalculator,
            workflow: OldPhoto3Workflow,
            provider: TemplateEffectProvider,
            liveData: MutableLiveData<FilterResult?>,
            status: Status?
        ) {
            when (status) {
                Status.CODE_IMAGE_UPLOAD_FAILED,
                Status.CODE_FAILED_OTHER_REASON,
                Status.CODE_IMAGE_DOWNLOAD_FAILED -> liveData.postValue(provider.failedResult(Status.CODE_IMAGE_DOWNLOAD_FAILED))

                // Builds one of two layouts, each showing bg.jpg for 4300 ms before the effect
                // video.
                Status.CODE_STAGE_ALL_FINISH -> {
                    // 设置媒体参数
                    val media: MediaClip
                    // When the decoded frame is available, it joins effectItems and bg.jpg alone
                    // covers the whole run. For example, a 6000 ms effect video gives a 10300 ms
                    // clip.
                    if (sourceConfig.isVisible && workflow.decodedFrame != null) {
                        val photoFrame = workflow.decodedFrame!!
                        provider.dataModel.effectItems.add(photoFrame)
                        // 运行结果
                        val resultDuration = MediaUtil.retrieveDurationFromPath(workflow.effectVideoPath)
                        media = MediaClip(
                            provider.dataModel.getResourceDir() + "/bg.jpg",
                            resultDuration + 4300L
                        )
                    } else {
                        // Otherwise the video is appended after a 4300 ms bg.jpg image clip, so
                        // total length is again 4300 ms plus the video.
                        media = ClipSequence()
                        // 合并视频
                        media.addImageClip(provider.dataModel.getResourceDir() + "/bg.jpg", 4300L)
                        media.addClip(workflow.effectVideoPath)
                    }

                    sourceConfig.media = media
                    sourceConfig.computeFit()

                    // extraPhotos must be set before the filters are built, since processEffect
                    // also checks it to decide whether a request is still needed.
                    provider.dataModel.extraPhotos = listOf(workflow.outputPath)
                    provider.postCreateTemplateFilters(sourceConfig, media, liveData)
                }

                else -> {}
            }
        }

        /**
         * The observer removes itself on the first status it receives, so that first status alone
         * decides between success and failure.
         */
        private fun observeCompactRequest(
            request: EffectRequestCompact,
            requestStart: Long,
            provider: TemplateEffectProvider,
            sourceConfig: FitSizeCalculator,
            liveData: MutableLiveData<FilterResult?>
        ) {
            request.observeForever(object : Observer<Status?> {
                override fun onChanged(status: Status?) {
                    request.removeObserver(this)
                    // The elapsed time is measured from requestStart, which is taken before the
                    // post to the main looper, so it includes the queue delay.
                    val requestTime = System.currentTimeMillis() - requestStart
                    // Only CODE_STAGE_ALL_FINISH counts as success; any other first status is
                    // posted as a failure with that same status.
                    if (status == Status.CODE_STAGE_ALL_FINISH) {
                        reportEffectTimeOf(provider, true, requestTime, request)

                        val paths: MutableList<String> = ArrayList()
                        // Paths follow the order of allChains, and a chain without a result
                        // contributes an empty string, so positions stay aligned with the chains.
                        for (item in request.allChains) {
                            paths.add(item.resultPath ?: "")
                        }

                        provider.dataModel.extraPhotos = paths
                        val config = getRenderConfig(provider, sourceConfig)
                        liveData.postValue(provider.createResult(config))
                    } else {
                        reportEffectTimeOf(provider, false, requestTime, request)
                        liveData.postValue(provider.failedResult(status!!))
                    }
                }
            })
        }

        /**
         * This observer is not removed, so onColorizeStatus runs for every status the repo emits.
         */
        private fun observeColorizeRepo(
            repo: ColorizePhotoRepo,
            provider: TemplateEffectProvider,
            sourceConfig: FitSizeCalculator,
            liveData: MutableLiveData<FilterResult?>
        ) {
            repo.observeForever { status ->
                onColorizeStatus(repo, provider, sourceConfig, liveData, status)
            }
        }

        /**
         * Success here is CODE_STAGE_DOWNLOAD_FINISH, not CODE_STAGE_ALL_FINISH as in the other
         * flows; other statuses not listed are ignored.
         */
        private fun onColorizeStatus(
            repo: ColorizePhotoRepo,
            provider: TemplateEffectProvider,
            sourceConfig: FitSizeCalculator,
            liveData: MutableLiveData<FilterResult?>,
            status: Status?
        ) {
            when (status) {
                // The result path goes into extraPhotos before the filters are built, so the
                // filter chain can read it from dataModel.
                Status.CODE_STAGE_DOWNLOAD_FINISH ->
                    run {
                        provider.dataModel.extraPhotos = listOf(repo.resultPath)
                        val config = getRenderConfig(provider, sourceConfig)
                        liveData.postValue(provider.createResult(config))
                    }

                // All three failure statuses are reported as download-failed.
                Status.CODE_IMAGE_UPLOAD_FAILED,
                Status.CODE_FAILED_OTHER_REASON,
                Status.CODE_IMAGE_DOWNLOAD_FAILED -> liveData.postValue(provider.failedResult(Status.CODE_IMAGE_DOWNLOAD_FAILED))
                else -> {}
            }
        }

        /**
         * FilterChain fills a plain list from dataModel and sourceConfig, and the list becomes the
         * group's filters; the group is returned even if the list is empty.
         */
        private fun buildRenderConfig(sourceConfig: FitSizeCalculator, provider: TemplateEffectProvider): ImageFilter {
            val group = FilterGroup()
            val normalFilter = ArrayList<ImageFilter>()
            val filterChain = FilterChain(provider.dataModel, sourceConfig)
            filterChain.attachFilters(normalFilter)
            group.setFilters(normalFilter)
            return group
        }

        private fun getRenderConfig(
            provider: TemplateEffectProvider,
            sourceConfig: FitSizeCalculator
        ): ImageFilter {
            return buildRenderConfig(sourceConfig, provider)
        }

        /**
         * Entry point to the effect stage, called after frame extraction has finished or was not
         * needed.
         */
        private fun prepareEffect(
            provider: TemplateEffectProvider,
            sourceConfig: FitSizeCalculator,
            liveData: MutableLiveData<FilterResult?>
        ) {
            provider.processEffect(sourceConfig, liveData)
        }

        private fun isSpecialArtClassOf(provider: TemplateEffectProvider): Boolean {
            return provider.isSpecialArtClass
        }

        private fun reportEffectTimeOf(
            provider: TemplateEffectProvider,
            success: Boolean,
            elapsed: Long,
            request: EffectRequestCompact
        ) {
            provider.reportEffectTime(success, elapsed, request)
        }
    }

    /**
     * Missing templateListData gives 0 for both fields, which matches none of the classify or
     * artClassType cases used below.
     */
    init {
        artClassType = dataModel.templateListData?.artClassType ?: 0
        classify = dataModel.templateListData?.classify ?: 0
    }

    /**
     * Runs validation, then frame extraction, then the effect stage. Every failure path posts a
     * result instead of throwing, so observers always hear back from the early checks.
     */
    public override fun processSource(
        sourceConfig: FitSizeCalculator,
        liveData: MutableLiveData<FilterResult?>
    ) {
        // 加载模板数据
        dataModel.loadTemplateConfig()

        // loadTemplateConfig runs first, because templateListData may be filled only by that call.
        if (dataModel.templateListData == null) {
            liveData.postValue(failedResult())
            return
        }
        // 图片信息检查
        if (dataModel.userPhotos?.firstOrNull() == null) {
            liveData.postValue(failedResult())
            return
        }

        // 处理视频任务
        extractVideoFrames(sourceConfig, liveData)
    }

    /**
     * Returns what the editor should play. A cached effect video is used unless ignoreChange is
     * set; otherwise a still image stands in, with a length chosen by art class.
     */
    public override fun getVideoInput(ignoreChange: Boolean): MediaClip {
        if (dataModel.isSpecialClassify()) {
            val videoCode = dataModel.templateListData?.dynamicVideoCode ?: ""
            val cachedVideo = FakeFaceRepository.findCachedVideo(dataModel.srcPhotos?.firstOrNull(), videoCode)

            // A cached video is keyed by the first source photo and the dynamic video code, and it
            // is skipped when ignoreChange is true.
            return if (!ignoreChange && cachedVideo != null) {
                DebugLog.debug(TAG, "存在缓存视频, 直接使用")

                // Types 5 and 6 put a background image first: bg1.jpg for 2000 ms or bg.jpg for
                // 4300 ms. These match the layouts that downloadImageEffect and the old-photo flow
                // build.
                when (artClassType) {
                    5 -> {
                        val group = ClipSequence()
                        group.addImageClip(dataModel.getResourceDir() + "/bg1.jpg", 2000L)
                        group.addClip(cachedVideo)

                        group
                    }

                    6 -> {
                        val group = ClipSequence()
                        group.addImageClip(dataModel.getResourceDir() + "/bg.jpg", 4300)
                        group.addClip(cachedVideo)

                        group
                    }

                    else -> MediaClip(cachedVideo)
                }
            } else {
                // 暂无缓存视频, 用图片
                DebugLog.debug(TAG, "暂无缓存视频, 用图片")

                // Still-image lengths: 7200 ms for type 3 and the default, 9000 ms for type 4 and
                // for bg1.jpg with type 5, and 11000 ms for bg.jpg with type 6.
                val photoPath = dataModel.userPhotos?.firstOrNull()
                when (dataModel.templateListData?.artClassType) {
                    3 -> MediaClip(photoPath, 7200)
                    4 -> MediaClip(photoPath, 9000)
                    5 -> MediaClip(dataModel.getResourceDir() + "/bg1.jpg", 9000)
                    6 -> MediaClip(dataModel.getResourceDir() + "/bg.jpg", 11000)
                    else -> MediaClip(photoPath, 7200)
                }
            }
        }

        // This branch also uses a cache keyed by the first source photo, but with no video code
        // and no intro image.
        if (dataModel.isSpecialClassifyAlt()) {
            val cachedVideo = AnimalFaceRepository.findCachedVideo(dataModel.srcPhotos?.firstOrNull())

            return if (!ignoreChange && cachedVideo != null) {
                MediaClip(cachedVideo)
            } else {
                MediaClip(dataModel.userPhotos?.firstOrNull())
            }
        }

        return MediaClip(dataModel.getVideoPath())
    }

    /**
     * Only the special classify has background music; for art class 3 and 4 it is returned only
     * when ignoreChange is true.
     */
    public override fun getMusicPath(ignoreChange: Boolean): String? {
        if (dataModel.isSpecialClassify().not()) {
            DebugLog.debug(TAG, "正常卡点协议, 无需BGM")
            return null
        }
        when (dataModel.templateListData?.artClassType) {
            // The asset is copied into the external cache directory once, and later calls reuse
            // the file already on disk.
            3 -> {
                if (ignoreChange.not()) return null
                val context = WowApplication.getAppContext()
                val outPath = context.externalCacheDir.toString() + "/maihahi_bg_music.mp3"
                if (FileUtils2.isFileExists(outPath).not()) { // 没有就要拷贝出来
                    FileUtils2.copyAssetFile(
                        WowApplication.getAppContext(),
                        "maihahi_bg_music.mp3",
                        WowApplication.getAppContext().externalCacheDir.toString() + "/",
                        "maihahi_bg_music.mp3"
                    )
                }
                return outPath
            }

            // Types 5 and 6 always return the model's music path, while type 4 returns it only
            // when ignoreChange is true.
            4 -> return if (ignoreChange) dataModel.getBgMusicPath() else null
            5, 6 -> return dataModel.getBgMusicPath()
            else -> return null
        }
    }

    /**
     * True only for the special classify with art class 5; it selects photo cropping and the
     * bg1.jpg intro in downloadImageEffect.
     */
    private val isSpecialArtClass: Boolean
        get() = dataModel.isSpecialClassify()
                && dataModel.templateListData?.artClassType == 5

    /**
     * The old-photo flow (special classify, art class 6) gets 7 parallel progress slots and all
     * others get 3. The value is read once, when progressScheduler is first built.
     */
    private val parallelCount
        get(): Int {
            return if (dataModel.isSpecialClassify()
                && artClassType == 6      // 老照片
            ) 7 else 3
        }

    /**
     * Building the filter group is kept off the main thread; when called on the main thread, as
     * the old-photo observer is, the work moves to the AsyncTask pool.
     */
    private fun postCreateTemplateFilters(
        config: FitSizeCalculator,
        media: MediaClip,
        resultData: MutableLiveData<FilterResult?>
    ) {
        if (ThreadUtils.isMainThread()) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(Runnable {
                runCallable {
                    val filter = getRenderConfig(this@TemplateEffectProvider, config)
                    resultData.postValue(createResult(filter, media))
                }
            })
        } else {
            // Already on a background thread, so it builds inline; postValue delivers the result
            // to the main thread either way.
            val filter = getRenderConfig(this@TemplateEffectProvider, config)
            resultData.postValue(createResult(filter, media))
        }
    }

    /**
     * Progress from this repo goes into the shared scheduler, and results arrive through
     * PhotoEffectCallback.
     */
    private fun startDownloadEffect(
        templateId: String, photoPath: String,
        sourceConfig: FitSizeCalculator,
        liveData: MutableLiveData<FilterResult?>
    ) {
        val repo = AnimalFaceRepository(
            WowApplication.getAppContext(), templateId, photoPath,
            progressScheduler = progressScheduler
        )
        repo.fetch(PhotoEffectCallback(sourceConfig, this, liveData))
    }

    /**
     * Uses the cached cropped photo when there is one, else crops now. Observation is posted to
     * the main looper because observeForever must be called there.
     */
    private fun startOldPhotoWorkflow(
        templateId: String, photoPath: String,
        sourceConfig: FitSizeCalculator,
        videoCode: String,
        liveData: MutableLiveData<FilterResult?>
    ) {
        val croppedPath = dataModel.croppedPhotoPath ?: dataModel.cropUserPhoto(photoPath)
        val workflow = OldPhoto3Workflow(
            templateId, croppedPath, videoCode, dataModel.getResourceDir(),
            progressScheduler, dataModel.frameManager
        )
        Handler(Looper.getMainLooper()).post {
            observeOldPhotoWorkflow(workflow, sourceConfig, this, liveData)
        }
    }

    /**
     * The ColorizePhotoRepo is built on the calling thread, but its observer is attached on the
     * main looper.
     */
    private fun startColorizeRequest(
        templateId: String, photoPath: String,
        sourceConfig: FitSizeCalculator,
        liveData: MutableLiveData<FilterResult?>
    ) {
        val colorizeRepo = ColorizePhotoRepo(
            templateId, photoPath, 1,
            true, progressScheduler
        )
        Handler(Looper.getMainLooper()).post {
            observeColorizeRepo(colorizeRepo, this, sourceConfig, liveData)
        }
    }

    /**
     * An empty or missing art list fails at once. Art class 2 sends numeric art ids, and every
     * other class sends (originalColor, artId) pairs.
     */
    private fun startCompactRequest(
        templateId: String,
        sourceConfig: FitSizeCalculator,
        liveData: MutableLiveData<FilterResult?>
    ) {
        val templateItemList = dataModel.picArtList
        if (templateItemList.isNullOrEmpty()) {
            liveData.postValue(failedResult())
            return
        }

        val photoList = dataModel.srcPhotos
        val photoPath = photoList?.firstOrNull() ?: ""

        val compact: EffectRequestCompact
        // Each artId is converted with parseIntOrZero; the list keeps the order of picArtList.
        if (dataModel.templateListData?.artClassType == 2) {
            val artIds = ArrayList<Int>()
            for (item in templateItemList!!) {
                artIds.add(item.artId.parseIntOrZero())
            }
            compact = EffectRequestCompact(
                photoPath,
                templateId,
                artIds,
                null,
                dataModel.templateListData?.moduleName,
                dataModel.faceRect,
                progressScheduler
            )
        } else {
            // A null artId becomes an empty string, so the pair list has one entry per art item.
            val colors = ArrayList<Pair<Boolean, String>>()
            for (item in templateItemList!!) {
                colors.add(Pair(item.originalColor, item.artId?:""))
            }

            compact = EffectRequestCompact(
                photoPath, templateId, null, colors,
                dataModel.templateListData?.moduleName,
                dataModel.faceRect, progressScheduler
            )
        }

        // The start time is taken before the main-looper post, so the reported cost includes queue
        // delay and the whole request.
        val requestStart = System.currentTimeMillis()
        Handler(Looper.getMainLooper()).post {
            observeCompactRequest(compact, requestStart, this, sourceConfig, liveData)
        }
    }

    /**
     * Only inputs whose path contains "mp4" get frames. Existing frame folders are reused unless
     * they are too short, and new extraction runs as one batch before the effect stage.
     */
    private fun extractVideoFrames(
        sourceConfig: FitSizeCalculator,
        liveData: MutableLiveData<FilterResult?>
    ) {
        // The frame cache is trimmed before any existing frame folder is looked up for reuse.
        dataModel.frameManager.trimCache()
        val extractTasks = ArrayList<FrameBatchExtractor.ExtractJob>()
        // 添加提取任务
        dataModel.userPhotos?.withIndex()?.forEach {
            val path = it.value

            if (path.contains("mp4")) {
                val source = dataModel.frameManager.getFrameDir(path)
                val diff = dataModel.getPicEndTimeMs(it.index) - dataModel.getPicStartTimeMs(it.index)
                // Expected length is the clip's end minus start plus a 200 ms margin: for start
                // 1000 and end 4000 it is 3200 ms.
                val duration = diff + 200

                val job = FrameBatchExtractor.ExtractJob()
                job.startMs = duration
                job.sourcePath = path
                job.file = source
                job.width = 960
                job.height = 960

                // A missing frame folder always means a new extraction job at 960x960.
                if (source.exists().not()) {
                    // 新建任务
                    extractTasks.add(job)
                } else {
                    job.prepareSource()
                    val inputDuration = job.source!!.duration

                    // Re-extract only if the existing source is more than 200 ms shorter than
                    // expected. With 3200 ms expected, a 2900 ms source is re-extracted, while a
                    // 3100 ms source is reused.
                    if ((inputDuration - duration < 0) && (duration - inputDuration > 200)) {
                        // 原文件时长<预期时长200ms , 覆盖
                        extractTasks.add(job)
                    } else {
                        // 重用已提取帧
                        dataModel.effectItems.add(job)
                        DebugLog.debug(TAG, "reuse video frames...")
                    }
                }
            }
        }
        // 无新建任务, 进入下一步
        if (extractTasks.isEmpty()) {
            // Reused jobs were already added to effectItems, so the effect stage can start at
            // once.
            prepareEffect(this, sourceConfig, liveData)
            return
        }
        // 开始提取帧
        FrameBatchExtractor(extractTasks).start(object :
                FrameBatchExtractor.ExtractCallback {
                // Newly extracted jobs join effectItems only on success; reused ones were added
                // earlier, so both kinds reach the effect stage.
                override fun onSuccess(frames: List<FrameBatchExtractor.ExtractJob>) {
                    // 加入结果集
                    dataModel.effectItems.addAll(frames)
                    // 进入下一步
                    prepareEffect(this@TemplateEffectProvider, sourceConfig, liveData)
                }

                override fun onProgress(progress: Int) {
                }

                // Any extraction error posts a generic failure, and the effect stage is never
                // reached.
                override fun onError(error: Throwable) {
                    liveData.postValue(failedResult())
                }
            })
    }

    /**
     * Fetches a generated photo video from FakeFaceRepository; art class 5 crops the photo first
     * and puts a 2000 ms bg1.jpg intro before the returned video.
     */
    private fun downloadImageEffect(
        templateId: String,
        photoPath: String,
        sourceConfig: FitSizeCalculator,
        videoCode: String,
        liveData: MutableLiveData<FilterResult?>
    ) {
        // 裁剪图片
        var path = photoPath
        // The cropped photo is reused when already present, so repeated runs do not crop again.
        if (isSpecialArtClassOf(this@TemplateEffectProvider)) {
            path = dataModel.croppedPhotoPath ?: dataModel.cropUserPhoto(photoPath)
        }

        // 启动任务
        val repo = FakeFaceRepository(
            WowApplication.getAppContext(), templateId, path,
            videoCode, progressScheduler = progressScheduler
        )
        repo.fetch(object : FakeFaceRepository.FakeFaceCallback {
            override fun onSuccess(photoVideoPath: String) {
                val media: MediaClip
                // The same check is made again in the callback, so the intro layout always matches
                // the cropping choice made above.
                if (isSpecialArtClassOf(this@TemplateEffectProvider)) {
                    media = ClipSequence()
                    media.addImageClip(dataModel.getResourceDir() + "/bg1.jpg", 2000L)
                    media.addClip(photoVideoPath)
                } else {
                    media = MediaClip(photoVideoPath)
                }
                sourceConfig.media = media
                sourceConfig.computeFit()

                val config = getRenderConfig(this@TemplateEffectProvider, sourceConfig)
                liveData.postValue(createResult(config, media))
            }

            override fun onFailed() {
                liveData.postValue(failedResult(Status.CODE_IMAGE_DOWNLOAD_FAILED))
            }
        })
    }

    /**
     * A request is needed only for portrait templates without extraPhotos and with a non-looping
     * source; otherwise the filter group is built and posted at once.
     */
    private fun processEffect(
        sourceConfig: FitSizeCalculator,
        liveData: MutableLiveData<FilterResult?>
    ) {
        // Every request flow sets extraPhotos on success, so a later run with that result skips a
        // second request.
        val processRequired = dataModel.isPortraitCategory()
                && dataModel.extraPhotos == null
                && sourceConfig.isLooping.not()

        if (processRequired.not()) {
            val config = buildRenderConfig(sourceConfig, this)
            liveData.postValue(createResult(config))
            return
        }
        // 启动后续任务
        val photoPath = dataModel.userPhotos!!.first()
        // The first user photo is taken here because processSource has already confirmed it
        // exists.
        dispatchEffectRequest(photoPath, sourceConfig, liveData)
    }

    /**
     * Chooses the flow by classify: 9 splits into old photo, special art and compact request; 21
     * is animal face; 16 is colorize. Other classify values start no request and post nothing.
     */
    private fun dispatchEffectRequest(
        photoPath: String,
        sourceConfig: FitSizeCalculator,
        liveData: MutableLiveData<FilterResult?>
    ) {
        val photos = dataModel.srcPhotos
        val sourcePath = photos?.firstOrNull() ?: ""

        // Within classify 9, art class 6 is checked before isSpecialClassify, so old-photo
        // templates never reach downloadImageEffect.
        when (classify) {
            9 -> when {
                artClassType == 6 -> {
                    // 老照片分支: 请求特效视频
                    val videoCode = dataModel.templateListData?.dynamicVideoCode ?: ""
                    startOldPhotoWorkflow(sourcePath, photoPath, sourceConfig, videoCode, liveData)
                }

                dataModel.isSpecialClassify() -> {
                    // 特殊分支
                    val videoCode = dataModel.templateListData?.dynamicVideoCode ?: ""
                    downloadImageEffect(sourcePath, photoPath, sourceConfig, videoCode, liveData)
                }

                else -> {
                    // 正常流程
                    startCompactRequest(photoPath, sourceConfig, liveData)
                }
            }

            21 -> {
                // 动物脸: 请求特效视频
                startDownloadEffect(sourcePath, photoPath, sourceConfig, liveData)
            }

            16 -> {
                // 上色请求
                startColorizeRequest(sourcePath, photoPath, sourceConfig, liveData)
            }
        }
    }

    /**
     * Sends one timing event per compact request, with art class 2 as "2" and every other class as
     * "1", and success as "1" and failure as "2".
     */
    private fun reportEffectTime(
        isSuccess: Boolean,
        requestTime: Long,
        request: EffectRequestCompact
    ) {
        val artType = if (dataModel.templateListData?.artClassType == 2) "2" else "1"
        val renderBean = StatisticsEvent("t000_funny_effect_time")
        renderBean.value = artType
        renderBean.result = if (isSuccess) "1" else "2"
        renderBean.moduleName = dataModel.templateListData?.moduleName
        renderBean.costTime = requestTime.toString()
        // extraInfo is "1" when the request missed its cache and "2" when it hit.
        renderBean.extraInfo = if (request.cacheHit.not()) "1" else "2"
        StatisticsTools.upload(renderBean)
    }
}
