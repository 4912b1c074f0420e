/*
 * Runs the split panel for one clip. It manages a thumbnail strip, a seek bar whose range is the
 * clip's trimmed length, and a floating time label that follows the thumb. Construction binds the
 * views and wires the seek bar listeners. initPanel then reads the current clip from
 * VideoEditDataManager and either draws cached thumbnails or extracts them on a new thread. After
 * layout it parks the thumb at the midpoint. Each progress change moves and relabels the label,
 * checks the minimum margin on both sides and forwards the result to SeekChangeListener, while
 * select gestures go to SeekBarSelectListener. Extracted thumbnails come back through
 * ThumbnailListener, are drawn on the main thread and are cached when complete.
 */
package com.video.master.function.split

import android.graphics.Bitmap
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.video.master.R
import com.video.master.application.ThreadUtils
import com.video.master.application.WowApplication
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.edit.EditStatistics
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.data.TrimInfo
import com.video.master.function.edit.music.view.VideoThumbnailBarBg
import com.video.master.function.edit.trim.TrimFrameData
import com.video.master.function.edit.view.NoClickSeekBar
import com.video.master.utils.DensityUtils
import com.video.master.utils.ThumbnailExtractor

/**
 * 分割帧面板辅助操作类
 */
class SplitPanelController
/**
 * 构造方法，外部直接调用
 *
 * @param fragment
 * @param rootView               根布局
 * @param seekBarSelectListener  seekBar选中进度回调
 * @param seekBarChangeListener  seekBar滑动监听
 * @param mVideoEditInfo         视频信息
 */(
    /**
     * 调用者，用于判断是否仍可更新缩略图
     */
    private val fragment: Fragment,
    /**
     * 根布局
     */
    private val rootView: View,
    /**
     * seekBar 选中回调
     */
    private val seekBarSelectListener: NoClickSeekBar.SeekBarSelectListener,
    /**
     * seekBar 内部拖动 选中 监听回调 ：切换视频播放时间
     */
    private val seekBarChangeListener: SeekChangeListener,
    mVideoEditInfo: MediaClip
) : ThumbnailExtractor.ThumbnailListener {

    /**
     * 当前选中的视频片段信息
     */
    var videoEditInfo: MediaClip = mVideoEditInfo
        // Starts as the constructor argument, but initPanel replaces it with the manager's clip at
        // curTrimPosition. The label math, formatTime, thumbnail requests and the cache key all
        // read this replaced value.
        private set

    /**
     * 缩略视图
     */
    private var thumbnailBar: VideoThumbnailBarBg

    /**
     * 进度条
     */
    private var seekBar: NoClickSeekBar

    /**
     * 当前片段时长时分秒表示
     */
    private var timeNumText: TextView

    /**
     * 当前指滑动示针的时长秒表示
     */
    private var selectTimeText: TextView

    /**
     * 视频剪切片段起始时间
     */
    private var startTime: Long = 0

    /**
     * 视频剪切片段结束时间
     */
    private var endTime: Long = 0

    /**
     * 视频剪切片段时长
     */
    private var duration = 0

    /**
     * 视频时长 一半
     */
    private var halfDuration: Long = 0
    // Pixel height of the seek bar. It is also the edge length of each extracted thumbnail and the
    // divisor in calculateThumbnailCount.
    private var seekBarHeight = 0

    /**
     * 选择分割时间行可用滑动距离
     */
    private var availableWidth = 0

    /**
     * 选择分割时间文本宽度
     */
    private var selectTimeWidth = 0

    /**
     * 选择分割时间线左右放下留白
     */
    private var sideMargin = 0

    /**
     * 分割帧缩略图个数，由屏幕宽度计算
     */
    private var thumbnailCount = 0

    /**
     * 最小分割时间：分割点两侧至少保留的时长（ms）
     */
    val minSelectDuration: Int = 500

    /**
     * seekBar内部 seekBar滑动监听
     * 示针移动，更新，预览数据
     */
    private fun setupSeekBarListener() {
        // Select gestures from NoClickSeekBar go to onSeekBarSelect, which places the label and
        // forwards the progress to seekBarSelectListener.
        seekBar.setSeekBarSelectListener { progress -> onSeekBarSelect(progress) }
        this.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs for drags and for programmatic setProgress calls alike (then fromUser is
            // false). A point is valid only if at least minSelectDuration remains on each side:
            // with duration 3000 the valid range is 500 to 2500, and a duration under 1000 never
            // validates.
            override fun onProgressChanged(
                seekBar: SeekBar, progress: Int,
                fromUser: Boolean
            ) {
                // 校验分割位置是否合法
                val isValid: Boolean = progress >= minSelectDuration && duration - minSelectDuration >= progress

                // 显示会法定时间线的指定时间
                var fraction: Double = progress * 1.0 / videoEditInfo.trim.duration
                // fraction is progress over the clip's trim duration. The label text below
                // multiplies it back by the same duration, so it shows progress truncated to Int.
                var selectTime: TextView = selectTimeText
                var params: ConstraintLayout.LayoutParams = selectTime.getLayoutParams() as ConstraintLayout.LayoutParams
                // Centers the label over the thumb: start at the side margin, move left by half
                // the label width and right by half the thumb. E.g. sideMargin 40, label 100,
                // thumb 20 gives 0; with availableWidth 1000 and fraction 0.5 the offset is 490,
                // so marginStart is 490.
                var marginStart: Int = sideMargin - selectTimeText.width / 2 + this@SplitPanelController.seekBar.thumbWidth / 2
                var thumbOffset: Int = (fraction * (availableWidth - this@SplitPanelController.seekBar.thumbWidth)).toInt()
                params.marginStart = marginStart + thumbOffset
                selectTime.setLayoutParams(params)
                // 选择时间线展示的时间
                selectTimeText.setText(
                    formatTime(
                        ((fraction * videoEditInfo.trim.duration).toInt())
                    )
                )

                // 通知用户seek变化
                seekBarChangeListener.onSplitProgressChanged(
                    seekBar,
                    progress,
                    fromUser,
                    isValid
                )
            }


            // The label is visible only while a drag is in progress; the listener is told after
            // the label changes.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                selectTimeText.visibility = View.VISIBLE

                seekBarChangeListener.onStartTrackingTouch(seekBar)
            }


            override fun onStopTrackingTouch(seekBar: SeekBar) {
                selectTimeText.visibility = View.INVISIBLE

                seekBarChangeListener.onStopTrackingTouch(seekBar)
            }
        })
    }

    /**
     * seekBar内部预览监听
     * 当前进度被选中，显示选择时间线，并下发选中进度
     * @param progress
     */
    private fun onSeekBarSelect(progress: Int) {
        // Reports a statistics event, then places the label exactly as onProgressChanged does. It
        // leaves the label visible and passes the progress to seekBarSelectListener.
        EditStatistics.reportTrimLine()

        // 显示当前选中的时间
        var fraction = progress * 1.0 / videoEditInfo.trim.duration
        var params: ConstraintLayout.LayoutParams = selectTimeText.getLayoutParams() as ConstraintLayout.LayoutParams
        var marginStart: Int = sideMargin - selectTimeText.width / 2 + seekBar.thumbWidth / 2
        var thumbOffset: Int = (fraction * (availableWidth - seekBar.thumbWidth)).toInt()
        params.marginStart = marginStart + thumbOffset
        selectTimeText.setLayoutParams(params);
        selectTimeText.setText(
            formatTime(
                ((fraction * videoEditInfo.trim.duration).toInt())
            )
        )

        // 设置选择时间线显示
        selectTimeText.visibility = View.VISIBLE
        // 向父容器，下发分割时间位置
        seekBarSelectListener.onProgressSelected(progress)
    }

    // Results are dropped when the fragment is hidden or detached. Otherwise they are handed to
    // the main thread, because notifyThumbnails touches the view.
    override fun onThumbnailsLoaded(thumbnails: List<Bitmap>) {
        if (fragment.isHidden || fragment.isDetached) {
            return
        }
        ThreadUtils.runOnMain(Runnable {
            notifyThumbnails(thumbnails)
        })
    }

    private fun notifyThumbnails(thumbnails: List<Bitmap>) {
        // Draws whatever arrived, complete or not.
        this.thumbnailBar.setThumbnailBitmap(thumbnails)

        // 对预览图进行缓存
        if (thumbnails.size == thumbnailCount) {
            // Only a complete list of thumbnailCount bitmaps is cached. The key is path plus span
            // start and end, the same key initPanel passes to getCachedFrames, so reopening that
            // span skips extraction.
            VideoEditDataManager.getInstance().addFrameCache(
                TrimFrameData(
                    videoEditInfo.videoInfo.path,
                    videoEditInfo.span.startTime,
                    videoEditInfo.span.endTime,
                    thumbnails
                )
            )
        }
    }

    fun resetProgress() {
        // max is duration, so this moves the thumb to the clip end; the fragment calls it when
        // playback resumes.
        seekBar.progress = duration
    }
    init {
        // Views must be bound before setupSeekBarListener and initPanel, which both use them.
        // Property initializers such as minSelectDuration precede this block, so they have already
        // run.
        this.thumbnailBar = rootView.findViewById<View>(R.id.frag_edit_split_video_thumbnail_bar_bg) as VideoThumbnailBarBg

        this.seekBar = rootView.findViewById(R.id.frag_edit_split_video_seeker)
        this.timeNumText = rootView.findViewById(R.id.frag_split_time_num)
        this.selectTimeText = rootView.findViewById(R.id.frag_split_select_time)

        seekBar.setInvaildTouchRange(
            DensityUtils.dpToPx(
                rootView.context,
                18f
            )
        )


        setupSeekBarListener()


        initPanel()
    }

    /**
     * 初始化视图，根据视频时长，初始化相关参数
     */
    private fun initPanel() {

        // 获取选择分割时间文本宽度
        selectTimeText.post(Runnable { updateSelectTimeWidth() })

        // The label's horizontal track is the screen width less sideMargin on each side, e.g. 1080
        // − 2×40 = 1000.
        this.sideMargin = rootView.context.resources.getDimensionPixelSize(R.dimen.edit_split_left_right_margin)
        this.availableWidth = DensityUtils.getScreenWidth(rootView.context) - sideMargin * 2

        // 当前选中的视频剪切片段信息
        val clip = VideoEditDataManager.getInstance().clips[VideoEditDataManager.getInstance().curTrimPosition] as MediaClip
        videoEditInfo = clip

        // 起始时间和结束时间
        this.startTime = (clip.trim.startTime / 1000f).toLong()
        // Trim times are divided by 1000 into the unit used by the seek bar, minSelectDuration and
        // formatTime. E.g. trim 2000000 to 8000000 gives start 2000, end 8000 and duration 6000.
        this.endTime = (clip.trim.endTime / 1000f).toLong()

        // 剪切片段时常
        this.duration = (endTime - startTime).toInt()

        // 进度条高度，也作为缩略图尺寸
        this.seekBarHeight = rootView.context.resources.getDimensionPixelSize(R.dimen.edit_trim_seekbar_height)

        // 设置时长文案
        this.timeNumText.setText(formatTime(duration))

        /** 设置缩略图个数  */
        thumbnailCount = calculateThumbnailCount()

        // calculateThumbnailCount divides by seekBarHeight, so it has to run after seekBarHeight
        // is read above.
        this.thumbnailBar.setThumbnailCount(thumbnailCount)

        /**
         * 检查缓存，如果缓存中有，则直接绘制，否则，通过视频源，计算指定帧
         */
        var resultList = VideoEditDataManager.getInstance().getCachedFrames(
            videoEditInfo.videoInfo.path,
            videoEditInfo.span.startTime,
            videoEditInfo.span.endTime
        )
        // On a cache miss, requestThumbnails runs on a new thread and results arrive through
        // onThumbnailsLoaded. On a hit the cached list is drawn at once and is not cached again.
        if (resultList == null) {
            Thread(Runnable { requestThumbnails() }).start()
        } else {
            this.thumbnailBar.setThumbnailBitmap(resultList)
        }

        // Progress runs from 0 to the clip duration, so a progress value is an offset into the
        // trimmed clip.
        this.seekBar.max = duration

        // 获取视频时长的一半时间
        halfDuration = (duration / 2f).toLong()

        // 当前指针移动到一半时间位置
        this.seekBar.post(Runnable { this.syncSeekBarProgress() })
    }

    /**
     * 记录选择分割时间文本宽度
     */
    private fun updateSelectTimeWidth() {
        // Called from a post in initPanel, so the width is read after layout.
        selectTimeWidth = selectTimeText.width
    }

    /**
     * 计算屏幕上能显示的帧个数
     *
     * @return
     */
    private fun calculateThumbnailCount(): Int {
        // Usable width divided by seekBarHeight is how many square thumbnails fit, plus one. E.g.
        // a 1080 screen with a 40 margin leaves 1000; at height 120 that is 8.33, which gives 8 +
        // 1 = 9.
        val screenWidth = DensityUtils.getScreenWidth(WowApplication.getApplication())
        val leftRightMargin: Int =
            rootView.context.resources.getDimensionPixelSize(R.dimen.edit_trim_left_right_margin)

        // 总长度
        val totalWidth = screenWidth - 2 * leftRightMargin

        // 屏幕上能显示的帧个数
        return (totalWidth * 1.0f / seekBarHeight).toInt() + 1
    }

    /**
     * 获取缩略图
     */
    private fun requestThumbnails() {
        val files: MutableList<String> = ArrayList()
        files.add(videoEditInfo.videoInfo.path)

        val trims: MutableList<TrimInfo> = ArrayList()
        trims.add(TrimInfo(videoEditInfo.trim))
        // Requests thumbnailCount frames of size seekBarHeight from this one file and trim,
        // starting at startTime and spanning duration, with this controller as listener.
        ThumbnailExtractor.extractThumbnails(
            files,
            trims,
            startTime,
            duration,
            thumbnailCount,
            seekBarHeight,
            this
        )
    }

    /**
     * 同步 进度 滑动示针
     */
    private fun syncSeekBarProgress() {
        // 设置滑块当前进度
        seekBar.progress = halfDuration.toInt()

        // 执行一次，以更新视图、数据（selectTimeText 及分割时间）
        seekBarChangeListener.onSplitProgressChanged(
            seekBar,
            seekBar.progress,
            true,
            true
        )
    }

    /**
     * seekBar滑动监听
     */
    interface SeekChangeListener {
        /**
         * Fires on every progress change. syncSeekBarProgress also fires it once after layout with
         * fromUser and isValid both true, so the receiver seeks to the midpoint.
         */
        fun onSplitProgressChanged(
            seekBar: SeekBar,
            progress: Int,
            fromUser: Boolean,
            isValid: Boolean
        )

        /**
         * Forwarded from the seek bar's own start and stop of tracking, after the label is shown
         * or hidden.
         */
        fun onStartTrackingTouch(seekBar: SeekBar)

        fun onStopTrackingTouch(seekBar: SeekBar)
    }

    // The fragment calls this during playback with a clip-local offset, so the thumb follows the
    // player.
    fun showProgress(needProgress: Int) {
            seekBar.setVisibility(View.VISIBLE)
            seekBar.setProgress(needProgress)
    }

    /**
     * 格式化时间显示：单位s
     *
     * @param duration：视频时长
     * @return
     */
    private fun formatTime(duration: Int): String {
        // Time is divided by the trim speed, then shown as minutes, zero-padded seconds and
        // tenths, with a leading space. E.g. 65300 at speed 1 gives " 1:05.3"; at speed 2 it
        // becomes 32650, giving " 0:32.6".
        val newDuration = duration / videoEditInfo.trim.speed

        val minutes = (newDuration / (1000 * 60)).toInt()
        val seconds = ((newDuration / 1000) % 60).toInt()
        val milliseconds = (newDuration % 1000 / 100).toInt()
        return if (seconds > 9) {
            " $minutes:$seconds.$milliseconds"
        } else {
            " $minutes:0$seconds.$milliseconds"
        }
    }

}
