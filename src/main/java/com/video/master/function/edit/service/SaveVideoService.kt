/*
 * Runs a foreground service that exports the edited project to one video file. Each start or bind
 * reloads state from the edit singletons, shows a progress notification and starts
 * SaveWorkerThread. That thread builds the GPU filter chain once and encodes the first clip to a
 * temp file. exportCallback then encodes each later clip until all clips are done, and the temp
 * files are concatenated. ProcessResult events arrive on the main thread and drive progress,
 * failure and success. On success, background music may be mixed in before finishSave copies the
 * file, updates notifications and reports statistics. Progress is one weighted value shared across
 * stages through currentProcessPart, currentClipIndex and baseProgress.
 */
package com.video.master.function.edit.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.MediaFormat
import android.os.IBinder
import android.widget.ImageView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.video.master.R
import com.video.master.application.EventBusHelper
import com.video.master.application.ThreadUtils
import com.video.master.application.WowApplication
import com.video.master.audio.AudioClipProcessor
import com.video.master.audio.AudioRecombiner
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.av.picvideo.BaseVideoMaker
import com.video.master.av.picvideo.ConcatVideoComposer
import com.video.master.av.picvideo.PicVideoMaker
import com.video.master.av.picvideo.VideoClipComposer
import com.video.master.function.WowFunction
import com.video.master.function.WowFunctionManager
import com.video.master.function.edit.EditStatistics
import com.video.master.function.edit.VideoSaveSuccessTransferActivity
import com.video.master.function.edit.adjust.AdjustFilterManager
import com.video.master.function.edit.animbackground.AnimBackgroundItem
import com.video.master.function.edit.artfilter.ArtFilterRegistry
import com.video.master.function.edit.bgcolor.VideoBgParams
import com.video.master.function.edit.data.MediaFileInfo
import com.video.master.function.edit.event.EditSessionMarker
import com.video.master.function.edit.event.ExportSize
import com.video.master.function.edit.event.FloatValueHolder
import com.video.master.function.edit.event.ThemeListUpdateEvent
import com.video.master.function.edit.event.ThemeTextInfo
import com.video.master.function.edit.fragment.data.VideoEditData
import com.video.master.function.edit.keytheme.apply.KeyThemeEditState
import com.video.master.function.edit.keytheme.resource.KeyThemeManager
import com.video.master.function.edit.magic.MagicEffectManager
import com.video.master.function.edit.magic.MagicEffectParams
import com.video.master.function.edit.render.FilterGroupHolder
import com.video.master.function.edit.render.VideoFilterManager
import com.video.master.function.edit.text.bean.StickerBean
import com.video.master.function.edit.watermark.WatermarkBuilder
import com.video.master.function.share.ShareStatistics
import com.video.master.function.share.event.ExportErrorEvent
import com.video.master.gpuimage.filter.FilterChainGroup
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.GifOverlayGroup
import com.video.master.gpuimage.filter.layer.FrameLayer
import com.video.master.media.task.ProcessResult
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.bean.StatisticsEvent
import com.video.master.statistics.counter.CounterBiz
import com.video.master.statistics.counter.CounterBizTracker
import com.video.master.subscribe.PayManager
import com.video.master.subscribe.festival.christmas.ChristmasManager
import com.video.master.subscribe.opp.SubscribeOppManager
import com.video.master.ui.FeatureSwitches
import com.video.master.utils.NotificationHelper
import com.video.master.utils.StoragePaths
import com.video.master.utils.ToastUtils2
import com.video.master.utils.VideoSize
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.log.DebugLog
import java.io.File
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SaveVideoService : Service() {
    private val logTag = "SpliceThread"
    private lateinit var editData: VideoEditData

    /**
     * Each stage's weight is its share of the overall 0..1 progress. Per-clip stages divide their
     * weight by clipCount. For example, with 4 clips a clip at half done adds 0.5 * 0.8 / 4 = 0.1.
     */
    private val cacheWeight = 0.8f
    private val spliceWeight = 0.2f
    private val spliceMixAudioWeight = 0.2f
    private val videoMixAudioWeight = 0.5f
    private val mixAudioWeight = 0.3f
    /**
     * audioVolume must exceed this for the audio-mixing variants of the encode and splice stages
     * to be chosen.
     */
    private val audioThreshold = 0.05f

    /**
     * Stage keys held in currentProcessPart; updateSaveProgress uses them to choose the weighting
     * formula.
     */
    private val processPartVideoCache = "PROCESS_PART_VIDEO_CACHE"
    private val processPartSplice = "PROCESS_PART_SPLICE"
    private val processPartSpliceMixAudio = "PROCESS_PART_SPLICE_MIX_AUDIO"
    private val processPartVideoMixAudio = "PROCESS_PART_VIDEO_MIX_AUDIO"
    private val processPartMixAudio = "PROCESS_PART_MIX_AUDIO"

    private var context: Context = this
    private var currentProcessPart = processPartVideoCache
    private var currentClipIndex = 0
    /**
     * Compared with currentClipIndex so that baseProgress is re-snapshotted only once per new
     * clip.
     */
    private var lastClipIndex = 0
    private var clipCount = 0
    private var lastPercent = 0
    /**
     * Overall progress reached before the current clip or stage began; the current stage's share
     * is added on top of it.
     */
    private var baseProgress = 0f
    /**
     * One holder is reused for every progress post, so subscribers read its value field as it
     * stands when they handle the event.
     */
    private val progressEvent = FloatValueHolder(0f)
    private var backgroundColor = Color.BLACK

    /**
     * Overlay lists cached between calls to addTextAndEmojiOverlays; they are reset to null after
     * splicing and after a clip export exception.
     */
    private var stickerBeans: MutableList<StickerBean>? = null
    private var textBeans: MutableList<StickerBean>? = null
    private var keyThemeConfig: KeyThemeEditState? = null
    private var outputPath: String? = null

    private var audioVolume = 0f
    /**
     * When non-zero, reported progress never drops below this floor.
     */
    private var minProgress = 0f

    private var notification: NotificationHelper? = null
    private var outputSize: VideoSize? = null

    private var editDataManager: VideoEditDataManager? = null
    private var outputWidth = 0
    private var outputHeight = 0
    /**
     * Output format from the first clip maker that reports one; it is passed to the concat step
     * and cleared on success.
     */
    private var mediaFormat: MediaFormat? = null
    /**
     * Built once per export by setupRenderPipeline; its rootGroup is handed to every clip maker.
     */
    private var gpuFilterChain: FilterGroupHolder? = null

    /**
     * Runs the same setup as onStartCommand and returns null, so binding exposes no interface.
     */
    override fun onBind(intent: Intent?): IBinder? {
        initEditState()
        startSaveNotification()
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Registering here lets ProcessResult events reach onEvent for as long as the service
        // lives.
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregisterIfRegistered(this)
    }

    /**
     * Running events in the music-mix stage pass their progress unchanged, while other running
     * events are divided by 100 to turn a percent into a fraction. On success, temp clips are
     * deleted and the event message is used as the output path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ProcessResult) {
        if (event.isRunning() && currentProcessPart == processPartMixAudio) {
            updateSaveProgress(event.progress, event)
        } else if (event.isRunning()) {
            updateSaveProgress(event.progress / 100, event)
        } else if (event.isFailed()) {
            handleSaveFailure()
        } else if (event.isSuccess()) {
            VideoEditDataManager.getInstance().deleteTempFiles()
            mediaFormat = null
            val path = event.message
            // When music must be mixed and a listener exists, finishSave is deferred until the
            // mixer calls back.
            if (VideoEditDataManager.getInstance().needsAudioMix() && editData.audioListener != null) {
                mixBackgroundMusic(path)
                return
            }
            outputPath = path
            ThreadUtils.runOnMain { finishSave() }
        }
    }

    /**
     * Reconfigures the shared audioListener to use the exported file as its video input and the
     * saved volume. On completion the mixed result replaces the file; on error the save fails.
     */
    private fun mixBackgroundMusic(audioPath: String) {
        DebugLog.debug(logTag, "开始插入音乐轨道")
        currentProcessPart = processPartMixAudio
        val audioParams = editData.audioListener!!.apply {
            setReplaceAudio(true)
            setKeepAudio(true)
            setVideoPath(audioPath)
            setVolume(audioVolume)
        }
        AudioRecombiner(audioParams).start(object : AudioRecombiner.RecombineCallback {
            override fun onProgress(progress: Float) {}
            override fun onMixFinished(outputPath: String) { replaceAudioTrack(audioPath, outputPath) }
            override fun onError(errReason: String) { handleSaveFailure() }
            override fun onClipFinished(option: AudioClipProcessor.AudioMixOption) {}
            override fun onJointStarted() {}
            override fun onJointFinished() {}
        })
    }

    /**
     * Renames the mixed output onto the original path, so the final file keeps the name that
     * finishSave copies from.
     */
    private fun replaceAudioTrack(inputPath: String, outputPath: String) {
        DebugLog.debug(logTag, "替换音轨成功，路径: ${this.outputPath}")
        File(outputPath).renameTo(File(inputPath))
        this.outputPath = inputPath
        finishSave()
    }

    /**
     * Resets the volume and edited flag so the next export starts clean, notifies theme list
     * subscribers and shows a failure toast on the main thread.
     */
    private fun handleSaveFailure() {
        audioVolume = 0f
        editData.isEdited = false
        val context = this.context
        EventBusHelper.postEvent(ThemeListUpdateEvent())
        ThreadUtils.runOnMain { ToastUtils2.show(context, resources.getString(R.string.generate_video_fail)) }
    }

    /**
     * Records the raw output path in bgPath before any copy. Sets progress to exactly 1.0 and
     * shows 100% in the notification. Schedules the completion notification 600 ms later, then
     * reports the elapsed time since editDataManager.startTime.
     */
    private fun finishSave() {
        editData.bgPath = outputPath
        // When the function opportunity is not shown, the file is copied to the share directory
        // and that copy's path becomes the output. A null copy result turns the save into a
        // failure.
        if (!SubscribeOppManager.shouldShowFunctionOpp()) {
            outputPath = FileUtils2.copyToShareDir(outputPath!!, File(outputPath!!).name)
            if (outputPath == null) {
                handleSaveFailure()
                return
            }
        }
        editData.stickerPath = outputPath
        audioVolume = 0f
        editData.isEdited = false
        progressEvent.value = 1.0f
        EventBusHelper.postEvent(progressEvent)
        notification!!.updateProgress(100, 100, String.format(getString(R.string.video_notification_save_title), "100%)"), "")
        notification!!.show()

        // After 600 ms on the main thread: a new completion notification is built only when
        // isMuted is set. Then the edit lock is released and EditSessionMarker is posted.
        ThreadUtils.runOnMainDelayed({
            if (editData.isMuted) {
                // True only when subscribe style is enabled, the user has purchased, the Christmas
                // feature is on and the Christmas theme was used.
                val isChristmasNotification = SubscribeOppManager.isSubscribeStyleEnabled() &&
                        PayManager.isPurchased() && ChristmasManager.isEnabled() &&
                        WowFunctionManager.isFunctionUsed(WowFunction.ThemeChristmas)
                var title = getString(R.string.video_notification_save_title2)
                var content = getString(R.string.video_notification_save_content2)

                // Replaces the progress notification object with a new completion notification.
                notification = NotificationHelper(this, R.drawable.video_save_notification_icon, title, content)
                if (isChristmasNotification || SubscribeOppManager.shouldShowFunctionOpp()) {
                    title = getString(R.string.video_notification_save_title2)
                    content = getString(R.string.video_notification_save_content)
                    notification!!.updateText(title, content)
                }
                // Passes 2 to createIntent here, where the progress notification passes 1.
                notification!!.setContentIntent(VideoSaveSuccessTransferActivity.createIntent(this, 2))
                notification!!.show()
                EditStatistics.reportPushSaved()
            }
            editData.isLocked = false
            EventBusHelper.postEvent(EditSessionMarker())
        }, 600)

        val endTime = System.currentTimeMillis()
        val duration = endTime - editDataManager!!.startTime
        // Uses the quality level from the statically set saveStats, or "0" when none was set.
        // Clearing it afterwards keeps a later export from reusing it.
        ShareStatistics.reportSaveSuccess(duration, 0.0, saveStats?.let { it.getQualityLevel().toString() } ?: "0")
        saveStats = null
        CounterBizTracker.increment(CounterBiz.SaveVideo)
    }

    /**
     * Enters the foreground with id 1 and 0% progress before the worker thread begins.
     */
    private fun startSaveNotification() {
        EditStatistics.reportPushSaving()
        notification = NotificationHelper(this, R.drawable.video_save_notification_icon, getString(R.string.video_notification_save_title), getString(R.string.video_notification_save_content))
        notification?.apply {
            updateProgress(100, 0, String.format(getString(R.string.video_notification_save_title), "0%)"), "")
            setContentIntent(VideoSaveSuccessTransferActivity.createIntent(this@SaveVideoService, 1))
            startForeground(1, buildNotification())
        }
        SaveWorkerThread(WeakReference(this)).start()
    }

    /**
     * Holds the service weakly; if the service is gone when run starts, nothing happens.
     * setupRenderPipeline must come first because encodeNextClip reads gpuFilterChain and the
     * output size it sets. An exception in either call stops the service.
     */
    class SaveWorkerThread(private val serviceRef: WeakReference<SaveVideoService>) : Thread() {
        override fun run() {
            if (serviceRef.get() != null) {
                try {
                    serviceRef.get()!!.setupRenderPipeline()
                    serviceRef.get()!!.encodeNextClip()
                } catch (e: Exception) {
                    e.printStackTrace()
                    serviceRef.get()!!.stopSelf()
                }
            }
        }
    }

    /**
     * Computes the output size from the first clip's rotation (trimEnd % 360) and the output
     * degree. Fills the four groups of a new FilterGroupHolder in a fixed order. Returns before
     * creating the chain when there are no clips.
     */
    private fun setupRenderPipeline() {
        if (editDataManager!!.clips.size <= 0) return
        val clips = editDataManager!!.clips

        val firstClip = clips[0]
        gpuFilterChain = FilterGroupHolder()
        // Swaps the configured size when the first clip is turned a quarter. For example, 720x1280
        // at 90 degrees gives outputSize 1280x720.
        outputSize = if (firstClip.videoInfo.trimEnd % 360 == 90 || firstClip.videoInfo.trimEnd % 360 == 270) {
            VideoSize(outputHeight, outputWidth)
        } else VideoSize(outputWidth, outputHeight)

        val videoDegree = firstClip.videoInfo.trimEnd % 360
        val outputVideoSize = outputSize!!
        var videoWidth = outputVideoSize.width
        var videoHeight = outputVideoSize.height
        // This swap undoes the one above, so videoWidth and videoHeight start as the configured
        // size.
        if (videoDegree == 90 || videoDegree == 270) {
            videoWidth = outputVideoSize.height
            videoHeight = outputVideoSize.width
        }

        // Swap again when the clip is rotated a quarter turn against the output orientation
        val rotate = videoDegree - 0 - VideoEditDataManager.getInstance().outputParams.videoDegree
        // Example at 720x1280 with a clip at 90: if the output degree is 0, rotate is 90 and the
        // swap gives 1280x720, and the lines below turn that back into outputWidth 720,
        // outputHeight 1280. If the output degree is 90, there is no swap and the result is
        // 1280x720.
        if (Math.abs(rotate) != 0 && Math.abs(rotate) != 180) {
            videoWidth = videoHeight.also { videoHeight = videoWidth }
        }

        var startTime = 0L
        // Sums the trimmed durations of the clips before currentClipIndex. initEditState sets that
        // index to 0 before the worker runs, so startTime is 0 here.
        for (index in 0 until currentClipIndex) {
            startTime += editDataManager!!.clips[index].trim.duration
        }
        outputWidth = if (firstClip.videoInfo.trimEnd % 360 == 90 || firstClip.videoInfo.trimEnd % 360 == 270) videoHeight else videoWidth
        outputHeight = if (firstClip.videoInfo.trimEnd % 360 == 90 || firstClip.videoInfo.trimEnd % 360 == 270) videoWidth else videoHeight

        VideoFilterManager.setViewSize(outputWidth, outputHeight)
        // Read later in encodeNextClip and split into 0..1 RGBA components for each clip maker.
        backgroundColor = editData.textColor

        // The effect group is registered with VideoFilterManager only when the key theme edit
        // state is unavailable.
        if (!KeyThemeManager.getInstance().currentEditState.isAvailable) {
            VideoFilterManager.attachGroup(gpuFilterChain?.effectGroup!!)
        }

        // The key theme overlay goes into textGroup when the theme config is available; otherwise
        // it goes into effectGroup.
        if (keyThemeConfig?.isAvailable == true) {
            applyKeyThemeFilter(gpuFilterChain?.textGroup!!)
        } else {
            applyKeyThemeFilter(gpuFilterChain?.effectGroup!!)
        }

        // Background goes in effectGroup, adjust and art filters in stickerGroup. Key theme
        // effects, GIFs, text, animated background and watermark are added to transitionGroup in
        // that order.
        applyBackground(gpuFilterChain?.effectGroup!!, outputWidth, outputHeight)
        addAdjustFilter(gpuFilterChain?.stickerGroup!!)
        gpuFilterChain?.stickerGroup?.let { applyArtFilter(it) }

        editData.selectedTheme
        // The key theme effects receive the total trimmed length of all clips.
        applyKeyTheme(gpuFilterChain?.transitionGroup!!, VideoEditDataManager.getInstance().sumTrimmedLength())

        val startMs = startTime
        val endMs = startTime + firstClip.trim.duration
        val offsetSeconds = firstClip.trim.startTime / 1000
        addGifStickers(gpuFilterChain?.transitionGroup!!, outputWidth, outputHeight, startMs, endMs, offsetSeconds)
        addTextAndEmojiOverlays(gpuFilterChain?.transitionGroup!!, outputWidth, outputHeight, currentClipIndex)
        addAnimBackground(gpuFilterChain?.transitionGroup!!, outputWidth, outputHeight)
        addWatermark(gpuFilterChain?.transitionGroup!!, outputWidth, outputHeight)
    }

    private fun addAdjustFilter(group: FilterGroup) {
        group.addFilters(AdjustFilterManager.createActiveFilters())
    }

    /**
     * Returns when there is no animated background. A still background bitmap becomes a
     * full-length item added before the animated items. The chain group is attached only when it
     * holds at least one layer.
     */
    private fun addAnimBackground(group: FilterGroup, width: Int, height: Int) {
        val animBackgroundGroup = editData.animBackground ?: return
        val chainGroup = FilterChainGroup()
        if (animBackgroundGroup.backgroundBitmap != null) {
            val defaultItem = AnimBackgroundItem().apply {
                startTime = 0
                endTime = Long.MAX_VALUE
                drawable = BitmapDrawable(resources, animBackgroundGroup.backgroundBitmap)
                isStill = true
            }
            chainGroup.addFilter(createAnimBgOverlay(defaultItem, width, height))
        }
        if (animBackgroundGroup.items.isNotEmpty()) {
            for (item in animBackgroundGroup.items) {
                chainGroup.addFilter(createAnimBgOverlay(item, width, height))
            }
        }
        if (animBackgroundGroup.backgroundBitmap != null || animBackgroundGroup.items.isNotEmpty()) {
            group.addFilter(chainGroup)
        }
    }

    /**
     * Sizes and places a layer according to the edit scale type. FIT_XY and still items fill the
     * whole frame at (0,0). Animated items in FIT_END and FIT_START span the full width, keep
     * their aspect ratio and are anchored to the bottom or top. Other scale types leave the
     * layer's size and position unset.
     */
    private fun createAnimBgOverlay(item: AnimBackgroundItem, width: Int, height: Int): FrameLayer {
        val filter = FrameLayer()
        filter.bitmap = item.bitmap
        val scaleType = editData.scaleType
        when (scaleType) {
            ImageView.ScaleType.FIT_XY -> {
                filter.width = width.toFloat()
                filter.height = height.toFloat()
                val startX = (width * 0 * 1.0f).toInt()
                val startY = (height * 0 * 1.0f).toInt()
                filter.x = startX.toFloat()
                filter.y = startY.toFloat()
            }
            ImageView.ScaleType.FIT_END -> {
                if (item.isStill) {
                    filter.width = width.toFloat()
                    filter.height = height.toFloat()
                    val startX = (width * 0 * 1.0f).toInt()
                    val startY = (height * 0 * 1.0f).toInt()
                    filter.x = startX.toFloat()
                    filter.y = startY.toFloat()
                } else {
                    val targetWidth = width
                    // Integer math. For example, a 360x200 bitmap on a 720x1280 frame gives
                    // targetHeight 720 * 200 / 360 = 400, so FIT_END places it at y = 880.
                    val targetHeight = targetWidth * item.bitmap!!.height / item.bitmap!!.width
                    val startX = 0
                    val startY = height - targetHeight
                    filter.width = targetWidth.toFloat()
                    filter.height = targetHeight.toFloat()
                    filter.x = startX.toFloat()
                    filter.y = startY.toFloat()
                }
            }
            ImageView.ScaleType.FIT_START -> {
                if (item.isStill) {
                    filter.width = width.toFloat()
                    filter.height = height.toFloat()
                    val startX = (width * 0 * 1.0f).toInt()
                    val startY = (height * 0 * 1.0f).toInt()
                    filter.x = startX.toFloat()
                    filter.y = startY.toFloat()
                } else {
                    val targetWidth = width
                    val targetHeight = targetWidth * item.bitmap!!.height / item.bitmap!!.width
                    val startX = 0
                    val startY = 0
                    filter.width = targetWidth.toFloat()
                    filter.height = targetHeight.toFloat()
                    filter.x = startX.toFloat()
                    filter.y = startY.toFloat()
                }
            }
            else -> {}
        }
        // Frame timing comes from the item, and the layer is active for the whole video (0 to
        // Long.MAX_VALUE).
        filter.durations = item.durations
        filter.offsets = item.offsets
        filter.startTime = 0
        filter.endTime = Long.MAX_VALUE
        return filter
    }

    /**
     * Requires filterConfig to be set. Builds the display filters for the output size and applies
     * them to the group. Then reports the background as a hex color, or as alpha percent with a
     * "self_" prefix when a photo is used. For example, alpha 0.5 gives "50.0%".
     */
    private fun applyBackground(group: FilterGroup, width: Int, height: Int) {
        val bgPresenter = editData.filterConfig!!
        bgPresenter.applyDisplayFilters(bgPresenter.buildDisplayFilters(width, height, group), group)
        val statValue = if (bgPresenter.bgType == VideoBgParams.BgType.ColorBg) {
            Integer.toHexString(bgPresenter.bgColor)
        } else if (bgPresenter.hasPhoto()) {
            "self_" + "${bgPresenter.alpha * 100}%"
        } else {
            "${bgPresenter.alpha * 100}%"
        }
        EditStatistics.reportBgcolorArgb(statValue)
    }

    private fun applyArtFilter(group: FilterGroup) {
        ArtFilterRegistry.addAllToGroup(group)
    }

    /**
     * The video size is given to MagicEffectManager before params are collected. With no params,
     * nothing is added to the group.
     */
    private fun addGifStickers(group: FilterGroup, width: Int, height: Int, startMs: Long, endMs: Long, offsetSeconds: Long) {
        MagicEffectManager.getInstance().setVideoSize(width, height)
        val gifOverlayGroup = GifOverlayGroup()
        val magicEffectParams = MagicEffectManager.getInstance().collectParams()
        if (magicEffectParams.size == 0) return

        for (param in magicEffectParams) {
            gifOverlayGroup.addFilter(createGifOverlay(param, width, height))
        }
        group.addFilter(gifOverlayGroup)
    }

    /**
     * Scales each thumbnail from the editor coordinate space to the output. For example, width
     * 1080 with textColorIndex 540 gives scaleX 2, so a 100-px-wide thumbnail at scale 1.5 becomes
     * 300 px wide. Frame indices and positions are copied as they are.
     */
    private fun createGifOverlay(params: MagicEffectParams, width: Int, height: Int): FrameLayer {
        val filter = FrameLayer()
        val scaleX = width.toFloat() / editData.textColorIndex
        val scaleY = height.toFloat() / editData.textAlignIndex
        filter.bitmap = params.thumbnail
        filter.durations = params.durations
        filter.offsets = params.offsets
        filter.startTime = 0
        filter.endTime = Long.MAX_VALUE
        filter.frameIndices = params.frameIndices
        filter.positions = params.positions
        filter.width = (params.thumbnail.width * scaleX * params.scale).toInt().toFloat()
        filter.height = (params.thumbnail.height * scaleY * params.scale).toInt().toFloat()
        return filter
    }

    /**
     * Tells the emoji and text fragments the output surface size. Cached sticker and text lists
     * are loaded from editData only when they are empty. Stickers share one TextLayerRenderer,
     * while each text bean becomes its own FrameLayer in a chain group.
     */
    private fun addTextAndEmojiOverlays(group: FilterGroup, width: Int, height: Int, clipIndex: Int) {
        val textColorIndex = editData.textColorIndex
        val textAlignIndex = editData.textAlignIndex
        editData.emojiFragment?.setSurfaceSize(textColorIndex, textAlignIndex, width, height)
        editData.textFragment?.setSurfaceSize(textColorIndex, textAlignIndex, width, height)

        if (stickerBeans.isNullOrEmpty()) {
            stickerBeans = editData.textThemes
        }
        if (stickerBeans!!.isNotEmpty()) {
            val textLayerRenderer = TextLayerRenderer()
            textLayerRenderer.addTextBeans(stickerBeans)
            group.addFilter(textLayerRenderer)
        }

        if (textBeans.isNullOrEmpty()) {
            textBeans = editData.textBeans
        }

        if (textBeans!!.isNotEmpty()) {
            val outputFilterGroup = FilterChainGroup()
            for (index in 0 until textBeans!!.size) {
                val textBubbleBean = textBeans!![index]
                outputFilterGroup.addFilter(createTextOverlay(textBubbleBean))
            }
            group.addFilter(outputFilterGroup)
        }
    }

    /**
     * Maps a bean from source to target space by the ratio of target to source size. Applies that
     * ratio to the bitmap size and position, and limits the layer to the bean's start and end
     * times.
     */
    private fun createTextOverlay(textBubbleBean: StickerBean): FrameLayer {
        val frameLayer = FrameLayer()
        val scaleX = textBubbleBean.targetWidth / textBubbleBean.sourceWidth
        val scaleY = textBubbleBean.targetHeight / textBubbleBean.sourceHeight
        // Copies the bitmap as mutable ARGB_8888, so the layer does not share the bean's bitmap.
        frameLayer.bitmap = textBubbleBean.bitmap.copy(Bitmap.Config.ARGB_8888, true)
        frameLayer.width = (textBubbleBean.bitmap.width * scaleX).toInt().toFloat()
        frameLayer.height = (textBubbleBean.bitmap.height * scaleY).toInt().toFloat()
        frameLayer.x = (textBubbleBean.x * scaleX).toInt().toFloat()
        frameLayer.y = (textBubbleBean.y * scaleY).toInt().toFloat()
        frameLayer.startTime = textBubbleBean.startTime
        frameLayer.endTime = textBubbleBean.endTime
        return frameLayer
    }

    /**
     * Applies theme effects over the total length when a theme config exists. The usage event is
     * reported only when a theme item is selected. clipInfo is videoCount_imageCount, such as
     * "3_2", and usedType is "1" for an available item and "2" otherwise.
     */
    private fun applyKeyTheme(group: FilterGroup, totalLength: Int) {
        keyThemeConfig?.applyEffects(group, totalLength)
        val selectedItem = KeyThemeManager.getInstance().selectedItem
        if (selectedItem != null) {
            val statisticsEvent = StatisticsEvent("c000_edit_theme_used").apply {
                themeName = selectedItem.themeName
                clipInfo = "" + VideoEditDataManager.getInstance().countVideoClips() +
                        "_" + VideoEditDataManager.getInstance().countImages()
                usedType = if (selectedItem.isAvailable) "1" else "2"
            }
            StatisticsTools.upload(statisticsEvent)
        }
    }

    private fun applyKeyThemeFilter(group: FilterGroup) {
        keyThemeConfig?.themeData?.applyOverlay(group)
    }

    /**
     * No watermark is added once the Water function has been used; otherwise one is added only
     * when the limit switch is on. Its scale is the output width over editData.pageIndex.
     */
    private fun addWatermark(group: FilterGroup, width: Int, height: Int) {
        if (WowFunctionManager.isFunctionUsed(WowFunction.Water)) return

        if (FeatureSwitches.isLimitEnabled) {
            DebugLog.warn("Watermark", "当前用户为未购买用户,合成视频增加水印")
            val scale = width.toFloat() / editData.pageIndex
            WatermarkBuilder(context).apply {
                setScaleHint(editData.startIndex.toFloat() / editData.endIndex)
                setCanvasSize(width, height)
                setScale(scale)
            }.buildWatermark(group)
        }
    }

    /**
     * Adds the current stage's weighted share to baseProgress. For example, with 2 clips, clip 0
     * finishing reaches 0.4. Clip 1 at half adds 0.2 for 0.6. The first splice update snapshots
     * 0.8, and a finished splice reaches 1.0.
     */
    private fun updateSaveProgress(progress: Float, resultEvent: ProcessResult?) {
        if (lastClipIndex != currentClipIndex) {
            lastClipIndex = currentClipIndex
            baseProgress = progressEvent.value
        }

        var partProgress = 0f
        when (currentProcessPart) {
            processPartVideoCache -> partProgress = progress * cacheWeight / clipCount
            processPartSplice -> partProgress = progress * spliceWeight
            processPartVideoMixAudio -> partProgress = progress * videoMixAudioWeight / clipCount
            processPartSpliceMixAudio -> partProgress = progress * spliceMixAudioWeight
            // For events with a code, the weighted value is rescaled by fixed factors and offsets.
            // For example, an unedited project at full progress with code 3002 gives 0.3 * 0.5 +
            // 0.35 = 0.5 before baseProgress is added. Other codes keep progress * 0.3.
            processPartMixAudio -> {
                partProgress = progress * mixAudioWeight
                // Map the mixing stage's own progress into its share of the overall progress
                resultEvent?.let {
                    when {
                        editData.isEdited -> {
                            when {
                                it.code == 1002 -> partProgress = partProgress * 0.5f + 0.2f
                                it.code == 2002 -> partProgress = partProgress * 0.2f + 0.35f
                                it.code == 3002 -> partProgress = partProgress * 0.3f + 0.41f
                            }
                        }
                        else -> {
                            when {
                                it.code == 2002 -> partProgress = partProgress * 0.5f + 0.2f
                                it.code == 3002 -> partProgress = partProgress * 0.5f + 0.35f
                            }
                        }
                    }
                }
            }
        }

        var finalProgress = baseProgress + partProgress
        if (minProgress != 0f && finalProgress <= minProgress) finalProgress = minProgress
        // Values outside 0..1 are dropped without posting.
        if (finalProgress > 1.0f || finalProgress < 0.0f) return
        progressEvent.value = finalProgress
        val currentPercent = toPercent(finalProgress)
        EventBusHelper.postEvent(progressEvent)
        // Progress is posted on every call, but the notification is redrawn and the edit locked
        // only when the whole percent changes.
        if (currentPercent != lastPercent) {
            lastPercent = currentPercent
            editData.isLocked = true
            ThreadUtils.runOnMain {
                notification!!.updateProgress(100, currentPercent, String.format(getString(R.string.video_notification_save_title), "$currentPercent%)"), "")
                notification!!.show()
            }
        }
    }

    /**
     * Runs once per clip and once more after the last one. With every clip cached, it concatenates
     * the temp files into the output file. Otherwise it encodes the clip at currentClipIndex into
     * a new temp file through the image or video maker. The maker reports back through
     * exportCallback, which calls this method again.
     */
    private fun encodeNextClip() {
        val audioMixOption = editDataManager!!.outputParams
        if (currentClipIndex >= clipCount) {
            currentProcessPart = if (audioVolume - 0.0f > audioThreshold) processPartSpliceMixAudio else processPartSplice
            stickerBeans = null
            textBeans = null
            DebugLog.info("SpliceThread", "缓存视频已经全部生成，开始拼接")
            val outputFile = StoragePaths.getOutputFile()
            DebugLog.info("SpliceThread", "最终输出路径:" + outputFile.absolutePath)
            BaseVideoMaker.startNow = false
            // With no temp files there is nothing to join, so the save fails instead of
            // concatenating.
            if (editDataManager!!.tempFiles.size == 0) {
                handleSaveFailure()
            } else {
                ConcatVideoComposer.concat(audioMixOption, editDataManager!!.tempFiles, outputFile, audioMixOption.audioSampleRate, audioMixOption.audioChannel, audioMixOption.audioBitRate, 16, 1.0f, VideoEditDataManager.getInstance().speedMap, mediaFormat)
            }
        } else {
            currentProcessPart = if (audioVolume - 0.0f > audioThreshold) processPartVideoMixAudio else processPartVideoCache
            DebugLog.info("SpliceThread", "开始生成缓存视频：" + (currentClipIndex + 1))
            // An index past the clip list returns without exporting or calling back.
            if (editDataManager!!.clips.size < currentClipIndex + 1) return
            val clip = editDataManager!!.clips[currentClipIndex]
            val exportFile = StoragePaths.getTempFile(context, 2)
            val filterRotationDegree = (clip.videoInfo.trimEnd + 0) % 360
            val exportRotationDegree = clip.videoInfo.trimEnd % 360
            for (index in 0 until currentClipIndex) {
                editDataManager!!.clips[index].trim.duration
            }
            // Without a temp file, no maker is started, so exportCallback is not called for this
            // clip.
            if (exportFile == null) {
                EventBusHelper.postEvent(ThemeTextInfo())
                ThreadUtils.runOnMain { ToastUtils2.show(WowApplication.getApplication(), WowApplication.getApplication().resources.getString(R.string.permission_save_file)) }
                DebugLog.error("SpliceThread", " 创建目标文件失败 ")
            } else {
                // The temp path is registered before encoding so that exportCallback.onError can
                // remove it as the last entry. The speed map is keyed by this path so the concat
                // step can apply each clip's speed.
                editDataManager!!.addTempFile(exportFile.absolutePath)
                val speedMap = editDataManager!!.speedMap
                speedMap[exportFile.absolutePath] = clip.speed
                // Splits the ARGB color into 0..1 floats. For example, 0xFF336699 gives red 51 /
                // 255 = 0.2.
                val red = Color.red(backgroundColor) / 255.0f
                val green = Color.green(backgroundColor) / 255.0f
                val blue = Color.blue(backgroundColor) / 255.0f
                val alpha = Color.alpha(backgroundColor) / 255.0f
                // Image clips go to PicVideoMaker with crop settings and rotation flags. Other
                // clips go to VideoClipComposer. Both keep only the first reported format.
                if (clip.videoInfo is MediaFileInfo) {
                    val imageFile = File(clip.videoInfo.path)
                    val durationMs = clip.trim.duration
                    val outputFilterGroup = gpuFilterChain?.rootGroup
                    val targetWidth = outputWidth
                    val targetHeight = outputHeight
                    val cropType = editDataManager!!.outputParams.cropType
                    val cropRatio = editDataManager!!.outputParams.cropRatio
                    val isQuarterTurn = exportRotationDegree == 90 || exportRotationDegree == 270
                    val needsRotation = exportRotationDegree != audioMixOption.videoDegree
                    PicVideoMaker.start(clip, audioMixOption, imageFile, exportFile, durationMs, outputFilterGroup, targetWidth, targetHeight, filterRotationDegree, cropType, cropRatio, isQuarterTurn, 0, needsRotation, red, green, blue, alpha, exportCallback) { format ->
                        if (mediaFormat == null) mediaFormat = format
                    }
                    editDataManager!!.computeClipOffset(currentClipIndex)
                } else {
                    try {
                        DebugLog.info("SpliceThread", "srcDegree:$exportRotationDegree")
                        val sourceFile = File(clip.videoInfo.path)
                        val outputFilterGroup = gpuFilterChain?.rootGroup
                        val targetWidth = outputWidth
                        val targetHeight = outputHeight
                        VideoClipComposer.compose(clip, audioMixOption, sourceFile, exportFile, outputFilterGroup, targetWidth, targetHeight, filterRotationDegree, editDataManager!!.outputParams.cropType, red, green, blue, alpha, exportCallback) { format ->
                            if (mediaFormat == null) mediaFormat = format
                        }
                        clip.trim.markUsed()
                        clip.trim.release()
                        clip.videoInfo.duration
                        editDataManager!!.computeClipOffset(currentClipIndex)
                    } catch (e: Exception) {
                        if (exportFile.exists()) FileUtils2.deleteFile(exportFile.absolutePath)
                        stickerBeans = null
                        textBeans = null
                        EventBusHelper.postEvent(ExportErrorEvent())
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
        }
    }

    /**
     * Clamps to 0..1, treats values below 0.01 as 0 and truncates. For example, 0.456 gives 45.
     */
    fun toPercent(value: Float): Int {
        var percent = value
        if (percent < 0.0f) {
            percent = 0.0f
        } else if (percent > 1.0f) {
            percent = 1.0f
        } else if (percent < 0.01f) {
            percent = 0.0f
        }
        return (percent * 100).toInt()
    }

    /**
     * Every start command reloads state from the singletons and starts a new worker thread.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        initEditState()
        startSaveNotification()
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Resets clip progress and copies output size, audio volume, progress floor and key theme
     * config from VideoEditData fields. Must run before setupRenderPipeline, which reads these
     * values.
     */
    private fun initEditState() {
        editDataManager = VideoEditDataManager.getInstance()
        editData = VideoEditData.getInstance()
        currentClipIndex = 0
        clipCount = editDataManager!!.clips.size
        baseProgress = 0f
        lastClipIndex = currentClipIndex
        outputWidth = editData.colorIndex
        outputHeight = editData.rowCount
        audioVolume = editData.opacity
        editData.audioFactory
        minProgress = editData.speed
        keyThemeConfig = editData.keyTheme
    }

    /**
     * Receives each clip maker's results and advances the clip sequence. Its progress updates
     * carry no ProcessResult, so the code-based mixing adjustments do not apply to them.
     */
    private val exportCallback = object : BaseVideoMaker.ClipExportListener {
        override fun onComplete(outputFile: File) {
            // Advancing before calling encodeNextClip starts the next clip, or the splice once the
            // index reaches clipCount.
            currentClipIndex++
            DebugLog.info("SpliceThread", "缓存视频" + currentClipIndex + "生成成功")
            try {
                encodeNextClip()
            } catch (e: Exception) {
                stopSelf()
            }
        }

        override fun onProgress(percent: Float, speed: Long) {
            updateSaveProgress(percent, null)
        }

        // The failed clip's temp entry is removed and the export moves on to the next clip.
        override fun onError() {
            DebugLog.info("SpliceThread", "视频生成失败")
            // The last entry is the temp path that encodeNextClip registered for this clip.
            editDataManager!!.tempFiles.removeAt(editDataManager!!.tempFiles.size - 1)
            currentClipIndex++
            encodeNextClip()
        }
    }

    companion object {
        /**
         * Static, so it can be set before the service starts; finishSave reads it once and clears
         * it.
         */
        private var saveStats: ExportSize? = null

        fun setSaveStats(stats: ExportSize?) {
            saveStats = stats
        }
    }
}
