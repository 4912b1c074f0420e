/*
 * Exports a one-clip video template as a chain of asynchronous steps, each started from the
 * previous step's completion. The first image clip is rendered to a video with the compose filter,
 * and the first video clip is rendered through the same filter. The two results are concatenated,
 * and background music is mixed onto the joined video to produce dstVideoPath. Intermediate
 * results pass between steps only as fixed files in the external cache directory. The
 * concatenation reports back through EventBus ProcessResult events, so the instance stays
 * registered from startExport until that step succeeds or the export ends. Per-step progress is
 * combined by weight into one value, and only the first success or failure reaches the callbacks,
 * always on the main thread.
 */
package com.video.master.function.template.editpage.base

import android.media.MediaFormat
import android.os.Looper
import androidx.annotation.UiThread
import com.video.master.application.EventBusHelper
import com.video.master.application.ThreadUtils
import com.video.master.application.WowApplication
import com.video.master.audio.AudioFactory
import com.video.master.audio.AudioClipProcessor
import com.video.master.audio.AudioRecombiner
import com.video.master.av.edit.VideoCropRatio
import com.video.master.av.picvideo.BaseVideoMaker
import com.video.master.av.picvideo.ConcatVideoComposer
import com.video.master.av.picvideo.PicVideoMaker
import com.video.master.av.picvideo.VideoClipComposer
import com.video.master.function.edit.data.ClipSequence
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.video.master.media2.VideoExportConfig
import com.video.master.media.task.ProcessResult
import com.video.master.ui.MusicEditInfo
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.log.DebugLog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 单视频模板的合成、输出
 *
 * startExport 顺序执行下面的步骤：
 * step1: 图片合成视频
 * step2: 视频滤镜处理
 * step3: 视频拼接
 * step4: 添加音乐
 * 完成后回调 onSuccess(dstFile)
 *
 * @param onProgress 在主线程回调
 * @param onSuccess 在主线程回调
 * @param onFailed 在主线程回调
 * */
class VideoTemplateSaver(
    private val dataModel: TemplateDataModel,
    private val sourceConfig: FitSizeCalculator,
    private val videoInfoGroup: ClipSequence,
    //合成用的滤镜
    private val composeFilter: ImageFilter,
    val dstVideoPath: File,
    @UiThread val onProgress: (progress: Float) -> Unit,
    @UiThread val onSuccess: (dstFile: File) -> Unit,
    @UiThread private val onFailed: () -> Unit
) {
    //各个步骤的进度
    private var imageProgress: Float = 0f
    /**
     * Each step fraction is set from its listener in the range 0..1 and forced to 1 when that step
     * completes; startExport does not reset them.
     */
    private var filterProgress: Float = 0f
    private var spliceProgress: Float = 0f
    private var audioProgress: Float = 0f

    //权重
    private val weightImage: Float = 1f
    /**
     * The weights sum to 7, so the filter step counts for 3/7 of the bar; for example, with the
     * image step done and the filter at 0.5, the total is (1 + 1.5) / 7 ≈ 0.36.
     */
    private val weightFilter: Float = 3f
    private val weightSplice: Float = 1f
    private val weightAudio: Float = 2f
    private val totalWeight = weightImage + weightFilter + weightSplice + weightAudio

    /**
     * The output keeps the source size; these values feed both the export config and the container
     * size of each render step.
     */
    private val width = sourceConfig.sourceWidth
    private val height = sourceConfig.sourceHeight

    /**
     * A is the video clip rendered in applyFilter, and B is the image clip turned into video in
     * startExport; only the first clip of each kind is used.
     */
    private val clipGroupA = videoInfoGroup.firstVideoClip
    private val clipGroupB = videoInfoGroup.firstImageClip

    /**
     * Only used to cut the background music so that it does not run past the video.
     */
    private val durationMs: Long = videoInfoGroup.videoInfo.duration
    private val bgMusicPath = dataModel.getResourceDir() + "/bg_music.mp3"

    /**
     * These are fixed names in the external cache, so every instance shares them: p1 is written by
     * the image step, p2 by the filter step and p3 by the concatenation.
     */
    private val imageVideoFile: File =
        File(WowApplication.getApplication().externalCacheDir, "p1.mp4")
    private val spliceVideoFile: File =
        File(WowApplication.getApplication().externalCacheDir, "p2.mp4")
    private val audioMixFile: File =
        File(WowApplication.getApplication().externalCacheDir, "p3.mp4")
    private val outputFile: File = dstVideoPath
    /**
     * Holds the first MediaFormat reported by either render step; it is handed to the
     * concatenation as its format argument.
     */
    private var format: MediaFormat? = null

    /**
     * Switched once by notifySuccess or notifyFailure, so a later error or success from another
     * step is ignored.
     */
    private val finished = AtomicBoolean(false)

    /**
     * Shared by every step: 48 kHz stereo audio at 96 kbps, with the video at the source size.
     */
    private val exportParams = VideoExportConfig().apply {
        cropRatio.setRatio(width, height)
        audioSampleRate = 48000
        audioChannel = 2
        audioBitRate = 96 * 1000
        videoWidth = width
        videoHeight = height
    }

    /**
     * 图片转视频 --> 进行滤镜处理
     */
    private fun applyFilter() {
        // Reads the clip A source and writes spliceVideoFile; composeFilter must be a FilterGroup
        // or the cast throws.
        VideoClipComposer.compose(
            /* clip = */ clipGroupA,
            /* exportOptions = */ exportParams,
            /* srcFile = */ File(clipGroupA.videoInfo.path),
            /* dstFile = */ spliceVideoFile,
            /* filter = */ composeFilter as FilterGroup,
            /* containerWidth = */ width,
            /* containerHeight = */ height,
            /* crop = */ 0,
            /* scaleType = */ GPUImageScaleType.NONE,
            /* cropTopOffset = */ 0f,
            /* cropBottomOffset = */ 0f,
            /* cropLeftOffset = */ 0f,
            /* cropRightOffset = */ 0f,
            /* durationMs = */ clipGroupA.trim.duration,
            object : BaseVideoMaker.ClipExportListener {
                override fun onProgress(progress: Float, timeMs: Long) {
                    this@VideoTemplateSaver.filterProgress = progress
                    notifyProgress()
                }

                override fun onComplete(file: File?) {
                    this@VideoTemplateSaver.filterProgress = 1f
                    // Publishes 1 before moving on, so the bar reaches the full filter weight even
                    // if the last onProgress was below 1.
                    notifyProgress()
                    DebugLog.debug("VideoTemplateSave", "[1]视频合成滤镜成功")
                    //下一步视频拼接
                    spliceVideos()
                }

                override fun onError() {
                    DebugLog.debug("VideoTemplateSave", "视频合成滤镜失败")
                    // A failure here ends the chain, so concatenation and music mixing never run.
                    notifyFailure() //通知失败，当前只能退出
                }

            }
        ) { mediaFormat ->
            if (format == null) {
                // Keeps the first format seen; since the image step runs first, its format wins.
                format = mediaFormat
            }
        }
    }

    private fun spliceVideos() {
        // Joins the image video first, then the filtered video, into audioMixFile; there is no
        // listener here, and completion is seen only in onSpliceProgress.
        ConcatVideoComposer.concat(
            /* exportConfig = */
            exportParams,
            /* paths = */
            listOf(imageVideoFile.absolutePath, spliceVideoFile.absolutePath),
            /* dstFile = */
            audioMixFile,
            /* audioSampleRate = */
            exportParams.audioSampleRate,
            /* audioChannel = */
            exportParams.audioChannel,
            /* audioBitRate = */
            exportParams.audioBitRate,
            /* bitPerSample = */
            16,
            /* videoWeight = */
            1f,
            /* geometryHandler = */ null,
            /* formatCallback = */ format
        )
    }

    /**
     * 为拼接后的视频添加音乐
     */
    private fun mixAudio() {
        // A single source whose end is clamped to durationMs, e.g. a 30 s track on a 15 000 ms
        // video is cut to 15 000 ms.
        val audioList: MutableList<MusicEditInfo> = ArrayList()
        audioList.add(MusicEditInfo(bgMusicPath))
        //以当前视频的实际长度为准, 超过视频长度的音频去掉
        audioList[0].clampClipEnd(durationMs.toInt())
        val builder = AudioRecombiner.Builder.create()
        builder.setBitRate(48000)
        builder.setChannels(2)
        builder.setSampleRate(48000)
        builder.setReplaceAudio(false)
        builder.setKeepAudio(true)
        // Intermediate WAV path under AudioFactory.DIR_AUDIO, while the video input is the
        // concatenated file.
        builder.setAudioPath(AudioFactory.DIR_AUDIO + "audio_combine.wav")
        builder.setVideoPath(audioMixFile.absolutePath)
        builder.setOutputPath(outputFile.absolutePath)
        builder.setVolume(1.0f)
        builder.setSources(audioList)
        AudioRecombiner(builder).start(object : AudioRecombiner.RecombineCallback {
            override fun onJointStarted() {
                DebugLog.debug("VideoTemplateSave", "音频片段处理完成..")
            }

            override fun onProgress(progress: Float) {
                audioProgress = progress
                notifyProgress()
            }

            override fun onJointFinished() {}

            // The path argument is not used; onSuccess always receives dstVideoPath.
            override fun onMixFinished(path: String) {
                audioProgress = 1f
                notifyProgress()
                DebugLog.debug("VideoTemplateSave", "[3]音视频轨道合成完成!")
                notifySuccess()
            }

            override fun onClipFinished(option: AudioClipProcessor.AudioMixOption) {}
            // A mixing error still ends in success: the soundless concatenated video is copied to
            // the output instead.
            override fun onError(message: String) {
                DebugLog.debug(
                    "VideoTemplateSave",
                    "音视频轨道合成失败:$message, 直接使用无音频的视频"
                )
                //音频合成失败了，将前面一步生成的视频文件直接返回过去
                audioProgress = 1f
                // Copies rather than renames, so audioMixFile stays in the cache until the next
                // startExport deletes it.
                FileUtils2.copyFile(audioMixFile.absolutePath, outputFile.absolutePath)
                notifySuccess()
            }
        })
    }

    /**
     * 删除临时文件
     */
    private fun deleteTempFiles() {
        // Also deletes outputFile, so a file left at dstVideoPath by an earlier run is removed
        // before the new export starts.
        run {
            if (imageVideoFile.exists()) {
                imageVideoFile.delete()
            }
            if (spliceVideoFile.exists()) {
                spliceVideoFile.delete()
            }
            if (audioMixFile.exists()) {
                audioMixFile.delete()
            }
            if (outputFile.exists()) {
                outputFile.delete()
            }
        }
    }

    /**
     * ProcessResult.progress is a percentage, so 40 becomes 0.4; the running, failed and success
     * checks are tested in that order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSpliceProgress(event: ProcessResult) {
        if (event.isRunning) {
            spliceProgress = event.progress / 100f
            notifyProgress()
        } else if (event.isFailed) {
            DebugLog.debug("VideoTemplateSave", "视频拼接失败!")
            notifyFailure() //通知失败，退出
        } else if (event.isSuccess) {
            spliceProgress = 1f
            notifyProgress()
            DebugLog.debug("VideoTemplateSave", "[2]视频拼接成功...")
            // Unregisters before mixing so later ProcessResult events no longer reach this method
            // during the audio step.
            EventBusHelper.unregisterIfRegistered(this)
            mixAudio()
        }
    }

    /**
     * 合成成功后，在主线程回调
     */
    private fun notifySuccess() {
        // compareAndSet lets only the first caller through, so success and failure are never both
        // reported.
        if (finished.compareAndSet(false, true)) {
            EventBusHelper.unregisterIfRegistered(this)
            // Calls directly when already on the main looper, otherwise posts, so the callback
            // runs on the main thread either way.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onSuccess.invoke(dstVideoPath)
            } else {
                ThreadUtils.runOnMain { onSuccess.invoke(dstVideoPath) }
            }
        }
    }

    /**
     * 合成失败后，切换到主线程
     */
    private fun notifyFailure() {
        if (finished.compareAndSet(false, true)) {
            EventBusHelper.unregisterIfRegistered(this)
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onFailed.invoke()
            } else {
                ThreadUtils.runOnMain(onFailed)
            }
        }
    }

    /**
     * 计算当前总的进度
     */
    private fun notifyProgress() {
        //图片 --> 滤镜 --> 拼接 --> 配乐
        val progress =
            (imageProgress * weightImage + filterProgress * weightFilter + spliceProgress * weightSplice + audioProgress * weightAudio) / totalWeight
        // The value is computed on the calling thread and captured, so the posted callback reports
        // the progress as it was at that moment.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onProgress.invoke(progress)
        } else {
            ThreadUtils.runOnMain { onProgress.invoke(progress) }
        }
    }

    /**
     * 开始执行
     */
    fun startExport() {
        DebugLog.debug("VideoTemplateSave", "开始合成视频...")
        // Registration comes first because concatenation results arrive only as events delivered
        // to onSpliceProgress.
        EventBusHelper.registerIfNeeded(this)
        // Clears leftovers before the image step writes imageVideoFile.
        deleteTempFiles()
        // Renders clip B with composeFilter into imageVideoFile for the clip's trimmed duration,
        // with no crop, scaling or offsets.
        PicVideoMaker.start(
            clipGroupB,
            exportParams,
            File(clipGroupB.videoInfo.path),
            imageVideoFile,
            clipGroupB.trim.duration,
            composeFilter as FilterGroup,
            width,
            height,
            /* crop = */ 0,
            /* scale = */ GPUImageScaleType.NONE,
            /* ratio = */ VideoCropRatio.CUSTOM,
            /* bgVertical = */ false,
            /* bgVideoIndex = */ 0,
            /* applyMarker = */ false,
            /* cropTopOffset = */ 0f,
            /* cropBottomOffset = */ 0f,
            /* cropLeftOffset = */ 0f,
            /* cropRightOffset = */ 0f,
            object : BaseVideoMaker.ClipExportListener {
                override fun onProgress(progress: Float, timeMs: Long) {
                    imageProgress = progress
                    notifyProgress()
                }

                // Each step starts the next only from its onComplete, so the steps never overlap.
                override fun onComplete(file: File?) {
                    imageProgress = 1f
                    notifyProgress()
                    DebugLog.debug("VideoTemplateSave", "[0]图片转视频合成成功")
                    applyFilter()
                }

                override fun onError() {
                    DebugLog.debug("VideoTemplateSave", "图片转视频合成失败...")
                    notifyFailure() //通知失败，当前只能退出
                }

            }
        ) { mediaFormat ->
            if (format == null) {
                format = mediaFormat
            }
        }
    }
}
