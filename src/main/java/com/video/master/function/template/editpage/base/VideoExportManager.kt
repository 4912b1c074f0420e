/*
 * Runs a video export and shows a "saving" overlay over attachRoot while it runs. makeVideo sets
 * isExporting, hands the clip to VideoClipComposer and relays its progress to the overlay and to
 * the caller's listener. Completion and error both switch to the main thread, clear
 * BaseVideoMaker.exporting and isExporting, and hide the overlay. resetOverlay must run before
 * progress updates show anything, because the overlay's progress view exists only after the first
 * show. The class also opens the edit and share screens and a yes/no confirm dialog.
 */
package com.video.master.function.template.editpage.base

import android.app.Activity
import android.content.Context
import android.media.MediaFormat
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.FloatRange
import androidx.annotation.StringRes
import com.video.master.R
import com.video.master.application.ThreadUtils
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.av.picvideo.BaseVideoMaker
import com.video.master.av.picvideo.BaseVideoMaker.ClipExportListener
import com.video.master.av.picvideo.VideoClipComposer
import com.video.master.common.ui.dialog.CommonConfirmDialog
import com.video.master.common.ui.dialog.Confirm1Dialog
import com.video.master.function.edit.VideoEditActivity
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.share.VideoEditShareActivity
import com.video.master.function.edit.view.GenerateVideoProgressDialog
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.media2.VideoExportConfig
import com.video.master.utils.ListUtils
import java.io.File

/**
 * 负责导出视频与展示保存 UI 的管理类。
 */
class VideoExportManager(
    context: Context,
    attachRoot: ViewGroup
) {
    /** 导出的起始时间 */
    var startTime: Long = 0L
        /**
         * Written only by makeVideo, at the moment an export begins.
         */
        private set

    /** 是否正在导出 */
    var isExporting: Boolean = false

    /** 封装”正在保存”的悬浮层 */
    private val overlay = SavingOverlay(context, attachRoot)

    /* ---------------- 公共API ---------------- */

    /**
     * 进入剪辑页前，清理旧片段并把当前视频作为片段传入剪辑。
     */
    fun openEditor(activity: Activity, entrance: String, videoPath: String, bundle: Bundle) {
        // 将旧的片段全部移除
        val clips: MutableList<MediaClip?>? = VideoEditDataManager.getInstance().getClips()
        // Clips are removed from the last index down so each removal leaves the indices still to
        // remove unchanged. With 3 clips, removing 2, 1, 0 clears them all, whereas removing 0
        // first would shift the later clips down.
        if (!ListUtils.isEmpty(clips)) {
            for (i in clips!!.indices.reversed()) {
                VideoEditDataManager.getInstance().removeClip(i)
            }
        }
        // 初始化当前片段
        val file = videoPath
        val list: MutableList<String?> = java.util.ArrayList<String?>()
        list.add(file)
        // Seeds the edit data with a one-item list holding videoPath before the editor opens.
        VideoEditDataManager.getInstance().initClips(list)
        VideoEditActivity.start(
            activity, file, "com.video.master.action.MOTION_EDIT_AND_PUBLISH",
            701, 0, entrance, bundle
        )
    }

    /**
     * 进入导出/分享页面。
     */
    fun shareVideo(activity: Activity, entrance: String, videoPath: String) {
        activity.startActivity(
            VideoEditShareActivity.newIntent(
                activity,
                videoPath, false, entrance
            )
        )
    }

    /**
     * 手动隐藏保存进度条。
     */
    fun hideOverlay() {
        overlay.hide()
    }

    /**
     * 导出视频，并通过 listener 回调进度与结果。
     */
    fun makeVideo(
        videoEditInfo: MediaClip,
        spliceInfo: VideoExportConfig,
        srcVideo: File, dstVideo: File,
        filterGroup: FilterGroup,
        width: Int, height: Int, degree: Int,
        listener: ClipExportListener?
    ) {
        // Set before compose starts; the completion, error, exportVideo and cancel paths reset it
        // to false.
        isExporting = true
        startTime = System.currentTimeMillis()
        val logMessage = ("VideoOutputFramework makeVideo: spliceInfo: " + spliceInfo + " \n "
                + "srcVideo: " + srcVideo.getPath() + "\n dstVideo: " + dstVideo.getPath() + "\n " +
                filterGroup + "\n " + width + ": " + width + ",height: " + height + ", degree: " + degree)
        VideoClipComposer.compose(
            videoEditInfo,
            spliceInfo,
            srcVideo, dstVideo,
            filterGroup,
            width, height, degree,
            spliceInfo.cropType,
            0.0f, 0.0f, 0.0f, 1.0f,
            object : ClipExportListener {
                override fun onComplete(outputFile: File) {
                    finishOnUi(outputFile, listener)
                }

                // Runs on whatever thread the composer reports from. The overlay posts the update
                // to its own view, but the listener is called directly on that thread.
                override fun onProgress(videoProgress: Float, durationMs: Long) {
                    overlay.setProgress(videoProgress)
                    listener?.onProgress(videoProgress, durationMs)
                }

                // Handed to the main thread as success is: the listener shows a toast.
                override fun onError() {
                    // Same cleanup as finishOnUi, with the listener's onError in place of
                    // onComplete.
                    ThreadUtils.runOnMain {
                        BaseVideoMaker.exporting = false
                        hideOverlay()
                        listener?.onError()
                        isExporting = false
                    }
                }
            },
            { format -> onFormatChanged(format) })
    }

    /**
     * 将导出过程结果切到 UI 线程处理，包括隐藏进度和回调结果。
     */
    private fun finishOnUi(file: File, listener: ClipExportListener?) {
        // BaseVideoMaker.exporting is cleared and the overlay hidden before the listener runs,
        // while isExporting stays true until the listener returns.
        ThreadUtils.runOnMain {
            BaseVideoMaker.exporting = false
            overlay.hide()
            listener?.onComplete(file)
            isExporting = false
        }
    }

    /**
     * 导出完成后的 UI 过程。
     */
    fun exportVideo(srcVideoFile: File, callBack: Function1<File, Unit>) {
        // Runs the same main-thread cleanup as finishOnUi for a file given by the caller, without
        // starting any compose.
        ThreadUtils.runOnMain {
            BaseVideoMaker.exporting = false
            overlay.hide()
            callBack.invoke(srcVideoFile)
            isExporting = false
        }
    }

    /** 仅更新进度到悬浮层 */
    fun updateProgress(@FloatRange(from = 0.0, to = 1.0) progress: Float) {
        // Has no effect until resetOverlay has inflated the overlay, because the progress view is
        // null before that.
        overlay.setProgress(progress)
    }

    /**
     * 重置进度为 0 并显示“保存”面板。
     */
    fun resetOverlay() {
        // show comes first because on the first call it inflates the overlay and creates the
        // progress view that setProgress writes to.
        overlay.show()
        overlay.setProgress(0f)
    }

    
    /** 取消导出并隐藏悬浮层 */
    fun cancelExport() {
        // Runs on the caller's thread, unlike the other cleanup paths, which go through the main
        // thread.
        BaseVideoMaker.exporting = false
        hideOverlay()
        isExporting = false
    }

    /** 输出格式变化时不做处理 */
    private fun onFormatChanged(format: MediaFormat?) {
    }

    /**
     * 根据外部传入的 Activity 展示统一风格的确认提示框。
     */
    fun showConfirmDialog(
        activity: Activity,
        @StringRes messageRes: Int,
        callBack: CommonConfirmDialog.ConfirmListener
    ) {
        val dialog = Confirm1Dialog(activity, false)
        dialog.setMessageGravity(Gravity.CENTER)
        dialog.setMessageText(messageRes)
        dialog.setConfirmText(R.string.yes)
        dialog.setCancelText(R.string.no)
        dialog.setConfirmListener(callBack)
        dialog.show()
    }

    /* ---------------- 内部类 ---------------- */
    /**
     * 展示/隐藏保存进度面板的内部类。
     */
    private class SavingOverlay(private val context: Context, private val attachRoot: ViewGroup) {

        /** 进度面板实例 */
        private var progressDialog: GenerateVideoProgressDialog? = null

        /** 外层布局 View（避免每次都 inflate） */
        private var saveView: View? = null

        /** 移除 Overlay */
        private fun removeOverlay() {
            val parent = saveView?.getParent() as ViewGroup?
            parent?.removeView(saveView)
        }

        /** 首次调用时创建 Overlay */
        private fun inflateOverlay() {
            // View.inflate with a root attaches the layout to attachRoot and returns attachRoot,
            // so save_parent is looked up from there.
            saveView =
                View.inflate(context, R.layout.view_holder_magic_video_saving, attachRoot)
                    .findViewById<View>(R.id.save_parent)
            progressDialog =
                saveView?.findViewById<GenerateVideoProgressDialog>(R.id.fragment_edit_progress_total_view)
        }

        /** 展示保存悬浮层 */
        fun show() {
            // The first call inflates and attaches the overlay. Later calls re-add the kept view
            // only if a hide has detached it, so repeated shows add it at most once.
            if (saveView == null) {
                inflateOverlay()
            } else if (saveView?.getParent() == null) {
                attachRoot.addView(saveView)
            }
        }

        /** 隐藏保存悬浮层 */
        fun hide() {
            // Removal is posted to attachRoot's queue, so hide may be called from any thread. The
            // view leaves only when the post runs, which comes after any show made in between.
            attachRoot.post(Runnable { removeOverlay() })
        }

        /** 更新百分比 */
        fun setProgress(@FloatRange(from = 0.0, to = 1.0) progress: Float) {
            // Posted to the progress view's queue so callers off the main thread can update it.
            progressDialog?.apply { post(Runnable { setProgressFraction(progress) }) }
        }
    }
}
