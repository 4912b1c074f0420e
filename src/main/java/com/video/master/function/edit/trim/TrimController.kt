/*
 * Drives the trim screen: it binds a thumbnail strip, a border marking the kept section, a
 * two-thumb range bar and a playhead seekbar to the clip that VideoEditDataManager marks as being
 * trimmed. Construction reads that clip, sets up ranges and time labels, and shows cached
 * thumbnails or starts a background extraction. It then installs listeners. Range-bar drags update
 * selectedStart/selectedEnd, and these bound the playhead and feed the floating time label. Events
 * are forwarded to the listeners passed in, and extracted thumbnails come back through
 * onThumbnailsLoaded, which posts them to the main thread and caches a full set.
 */
package com.video.master.function.edit.trim

import android.graphics.Bitmap
import android.view.View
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
import com.video.master.function.edit.music.view.VideoThumbnailBarBorder
import com.video.master.function.edit.view.NoClickSeekBar
import com.video.master.utils.DensityUtils
import com.video.master.utils.ThumbnailExtractor

/**
 * Controller for trim functionality, managing seekbars and thumbnails.
 */
class TrimController(
    private val fragment: Fragment,
    private val rootView: View,
    private val rangeListener: TrimRangeSeekBar.TrimRangeListener,
    private val seekBarSelectListener: NoClickSeekBar.SeekBarSelectListener,
    private val seekBarChangeListener: android.widget.SeekBar.OnSeekBarChangeListener,
    initialMedia: MediaClip
) : ThumbnailExtractor.ThumbnailListener {
    /**
     * Views are looked up once, in property initializers, so rootView must already contain every
     * one of these ids when the controller is constructed.
     */
    private val thumbnailBarBg: VideoThumbnailBarBg = rootView.findViewById(R.id.frag_edit_trim_video_thumbnail_bar_bg)
    private val thumbnailBarBorder: VideoThumbnailBarBorder = rootView.findViewById(R.id.frag_edit_trim_video_thumbnail_bar_border)
    private val seeker: NoClickSeekBar = rootView.findViewById(R.id.frag_edit_trim_video_seeker)
    private val rangeSeekBar: TrimRangeSeekBar = rootView.findViewById(R.id.frag_edit_trim_range_seek_bar)
    private val timeNumText: TextView = rootView.findViewById(R.id.frag_trim_time_num)
    private val selectTimeText: TextView = rootView.findViewById(R.id.frag_trim_select_time)

    /**
     * seekbarHeight also sets the thumbnail size, trimWidth is the screen width minus both side
     * margins, and labelWidth stays 0 until the label has been laid out.
     */
    private var seekbarHeight: Int = 0
    private var trimWidth: Int = 0
    private var labelWidth: Int = 0
    
    private var horizontalMargin: Int = 0
    private var thumbnailCount: Int = 0

    /**
     * Raw trim bounds from the clip; they are divided by 1000 before being compared with span
     * values.
     */
    private var clipStartMs: Long = 0
    private var clipEndMs: Long = 0

    /**
     * Bounds of the clip's whole span. The range bar works in these absolute values, while the
     * playhead's progress is measured from rangeStart.
     */
    private var rangeStart: Long = 0
    private var rangeEnd: Long = 0

    /**
     * Currently kept section in span units, updated only by accepted range-bar changes.
     */
    private var selectedStart: Long = 0
    private var selectedEnd: Long = 0

    /**
     * Passed to the range bar and enforced again in onRangeChanged, in range-bar units.
     */
    val minTrimLength = 500

    /**
     * Starts as the constructor argument but is replaced in initTrimState by the clip at
     * curTrimPosition.
     */
    var videoEditInfo: MediaClip = initialMedia
        private set

    init {
        val context = rootView.context
        
        seeker.setInvaildTouchRange(DensityUtils.dpToPx(context, 18f))
        rangeSeekBar.setMinTrimLength(minTrimLength.toDouble())

        // Must run before setupListeners, which computes its ratios from rangeStart and rangeEnd
        // set here.
        initTrimState()
        setupListeners()
    }

    /**
     * Places the label above a range thumb at trimWidth * position plus a base offset; the low
     * thumb uses half the side margin. For example, trimWidth 1000 and position 0.25 give 250 px
     * plus that offset, and the text is span duration * 0.25.
     */
    private fun positionSelectTime(isLow: Boolean, position: Double?) {
        val params = selectTimeText.layoutParams as ConstraintLayout.LayoutParams
        val marginLeft = if (isLow) {
            (horizontalMargin / 2 - labelWidth / 2).toDouble() + seeker.getThumbWidth() * 1.5
        } else {
            (horizontalMargin - labelWidth / 2).toDouble() + seeker.getThumbWidth() * 1.5
        }
        params.setMarginStart((trimWidth * position!!).toInt() + marginLeft.toInt())
        selectTimeText.setLayoutParams(params)
        selectTimeText.setText(formatTime((videoEditInfo!!.span.getDuration() * position).toLong()))
    }

    /**
     * The video size is not used: the count is how many seekbarHeight-wide squares fit the trim
     * width, plus one. For example, screen 1080, margin 40 and height 100 give 1000 / 100 + 1 =
     * 11, so seekbarHeight must be set before this is called.
     */
    private fun getThumbNailCount(videoWidth: Int, videoHeight: Int): Int {
        val context = rootView.context
        return (((DensityUtils.getScreenWidth(WowApplication.getApplication()) -
                context.getResources().getDimensionPixelSize(R.dimen.edit_trim_left_right_margin) * 2) * 1.0f / seekbarHeight).toInt() + 1)
    }

    /**
     * Builds " m:ss.d" with a leading space and tenths. For example, 65432 at speed 1 gives "
     * 1:05.4", and at speed 2 (32716) it gives " 0:32.7".
     */
    private fun formatTime(timeMs: Long): String {
        // Shown time is scaled by the clip's playback speed
        val timeMsFloat = timeMs.toFloat() / videoEditInfo!!.trim.speed
        val minutes = (timeMsFloat / 60000f).toInt()
        val seconds = (timeMsFloat / 1000 % 60).toInt()
        return if (seconds > 9) {
            " $minutes:$seconds.${(timeMsFloat % 1000 / 100).toInt()}"
        } else {
            " $minutes:0$seconds.${(timeMsFloat % 1000 / 100).toInt()}"
        }
    }

    private fun initTrimState() {
        val context = rootView.context
        // The width is only known after layout, so it is read in a posted runnable.
        selectTimeText.post { labelWidth = selectTimeText.getWidth() }

        horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.edit_trim_left_right_margin)
        trimWidth = DensityUtils.getScreenWidth(context) - horizontalMargin * 2

        videoEditInfo = VideoEditDataManager.getInstance().clips[VideoEditDataManager.getInstance().curTrimPosition]
        
        // For example, trim bounds of 2000000 and 7000000 lead to selectedStart 2000, selectedEnd
        // 7000 and a shown duration of 5000, which at speed 1 formats as " 0:05.0".
        clipStartMs = (videoEditInfo!!.trim.startTime / 1000.toFloat() * 1000).toLong()
        clipEndMs = (videoEditInfo!!.trim.endTime / 1000.toFloat() * 1000).toLong()
        val clipDuration = (clipEndMs / 1000f - clipStartMs / 1000f).toLong()

        rangeStart = videoEditInfo!!.span.startTime
        rangeEnd = videoEditInfo!!.span.endTime
        val videoDuration = videoEditInfo!!.span.getDuration()

        seekbarHeight = context.getResources().getDimensionPixelSize(R.dimen.edit_trim_seekbar_height)
        
        // The range bar spans the absolute span bounds, so its selected values are absolute times.
        rangeSeekBar.setRange(rangeStart.toDouble(), rangeEnd.toDouble())

        timeNumText.setText(formatTime(clipDuration))

        thumbnailCount = getThumbNailCount(videoEditInfo!!.videoInfo.width, videoEditInfo!!.videoInfo.height)
        thumbnailBarBg.setThumbnailCount(thumbnailCount)
        // The border receives the span length and the offset it starts from.
        thumbnailBarBorder.setRange((rangeEnd - rangeStart).toInt(), rangeStart.toInt())

        // Extract thumbnails
        val cachedFrames = VideoEditDataManager.getInstance().getCachedFrames(
            videoEditInfo!!.videoInfo.path,
            videoEditInfo!!.span.startTime,
            videoEditInfo!!.span.endTime
        )
        
        // The cache is keyed by path and span bounds. On a miss, extraction runs on a new thread,
        // with this controller as the listener.
        if (cachedFrames == null) {
            Thread {
                val videoPaths = ArrayList<String>().apply { add(videoEditInfo!!.videoInfo.path) }
                // TrimInfo receives the range bounds multiplied by 1000.
                val trimInfoList = ArrayList<TrimInfo>().apply { add(TrimInfo(rangeStart * 1000, rangeEnd * 1000)) }
                ThumbnailExtractor.extractThumbnails(videoPaths, trimInfoList, rangeStart, videoDuration.toInt(), thumbnailCount, seekbarHeight, this)
            }.start()
        } else {
            thumbnailBarBg.setThumbnailBitmap(cachedFrames)
        }

        selectedStart = (clipStartMs / 1000f).toLong()
        selectedEnd = (clipEndMs / 1000f).toLong()

        // Posted so that the selection and the seekbar are set after the views have been laid out.
        thumbnailBarBorder.post {
            thumbnailBarBorder.updateSelection(selectedStart.toInt(), selectedEnd.toInt())
            rangeSeekBar.setSelectedMinValue(selectedStart.toDouble())
            rangeSeekBar.setSelectedMaxValue(selectedEnd.toDouble())
            seeker.setMax(videoDuration.toInt())
            // Progress is relative to rangeStart and its max is the span duration, so the playhead
            // starts at the kept section's start.
            seeker.setProgress((selectedStart - rangeStart).toInt())
        }

        val count = VideoEditDataManager.getInstance().curTrimPosition
        val timeMaps = VideoEditDataManager.getInstance().clipTimes
        for (i in 0 until count) {
            timeMaps[i].duration
        }
    }

    private fun setupListeners() {
        val context = rootView.context
        // These ratios are fixed at setup and turn a position over 0..rangeEnd into one over
        // rangeStart..rangeEnd. For example, with 2000..10000 they are 0.2 and 0.8, so a ratio of
        // 0.6 becomes (0.6 - 0.2) / 0.8 = 0.5. When rangeStart is 0 the mapping is the identity,
        // which is why it is skipped then.
        val startRatio = rangeStart.toDouble() / rangeEnd.toDouble()
        val lengthRatio = ((rangeEnd - rangeStart).toDouble() / rangeEnd.toDouble())

        rangeSeekBar.setNotifyWhileDragging(true)
        rangeSeekBar.setOutSideThumbRange(DensityUtils.dpToPx(context, 15f))

        rangeSeekBar.setTrimRangeSeekBarChangedListener(object : TrimRangeSeekBar.TrimRangeListener {
            // The outer listener hears every raw change, before the minimum length is enforced.
            override fun onRangeChanged(isLow: Boolean, bar: TrimRangeSeekBar, minVal: Double?, maxVal: Double?, positionRatio: Double?) {
                if (rangeListener != null) {
                    rangeListener.onRangeChanged(isLow, bar, minVal, maxVal, positionRatio)
                }
                var minVal = minVal!!.toLong()
                var maxVal = maxVal!!.toLong()
                
                // Prevent range too small
                if (maxVal - minVal < minTrimLength) {
                    // Whichever thumb moved from its stored value is pushed back to 500 from the
                    // other stored edge. For example, with 1000..3000 and the low thumb dragged to
                    // 2700, it is reset to 2500.
                    if (Math.abs(selectedStart - minVal) != 0L) {
                        minVal = (selectedEnd - minTrimLength)
                        rangeSeekBar.setSelectedMinValue(minVal.toDouble())
                    } else if (Math.abs(selectedEnd - maxVal) != 0L) {
                        maxVal = (selectedStart + minTrimLength)
                        rangeSeekBar.setSelectedMaxValue(maxVal.toDouble())
                    }
                }
                
                val length = maxVal - minVal
                // Reached when neither edge differed from the stored values; the too-short change
                // is then dropped.
                if (length < minTrimLength) {
                    return
                }
                
                // Label, stored selection, duration text and border are updated only when an edge
                // actually changed.
                if (Math.abs(selectedStart - minVal) != 0L || Math.abs(selectedEnd - maxVal) != 0L) {
                    var finalRatio = positionRatio!!
                    if (rangeStart != 0L) {
                        finalRatio = (positionRatio - startRatio) / lengthRatio
                    }
                    positionSelectTime(isLow, finalRatio)
                    selectedStart = minVal
                    selectedEnd = maxVal
                    timeNumText.setText(formatTime(length))
                    thumbnailBarBorder.updateSelection(minVal.toInt(), maxVal.toInt())
                }
            }

            override fun onThumbPressed(isLow: Boolean, minVal: Double?, maxVal: Double?) {
                selectTimeText.setVisibility(View.VISIBLE)
                // maxVal is used as the label's position ratio and is mapped the same way as in
                // onRangeChanged.
                var finalRatio = maxVal!!
                if (rangeStart != 0L) {
                    finalRatio = (finalRatio - startRatio) / lengthRatio
                }
                positionSelectTime(isLow, finalRatio)
                if (rangeListener != null) {
                    rangeListener.onThumbPressed(isLow, minVal, maxVal)
                }
            }

            override fun onThumbReleased(isLow: Boolean, positionRatio: Double?) {
                selectTimeText.setVisibility(View.INVISIBLE)
                // On release, the playhead snaps to the edge of the thumb that was released,
                // converted to progress by subtracting rangeStart.
                if (isLow) {
                    seeker.setProgress((selectedStart - rangeStart).toInt())
                } else {
                    seeker.setProgress((selectedEnd - rangeStart).toInt())
                }
                if (rangeListener != null) {
                    rangeListener.onThumbReleased(isLow, positionRatio)
                }
            }
        })

        seeker.setSeekBarSelectListener { selectedPosition ->
            EditStatistics.reportTrimLine()
            // The label is centred over the seekbar thumb. For example, a position of 3000 in a
            // 6000 span gives ratio 0.5, so the label moves half of trimWidth minus the thumb
            // width.
            val ratio = selectedPosition * 1.0 / videoEditInfo!!.span.getDuration()
            val params = selectTimeText.layoutParams as ConstraintLayout.LayoutParams
            val startMargin = horizontalMargin - selectTimeText.getWidth() / 2 + seeker.getThumbWidth() / 2
            val offset = ((trimWidth - seeker.getThumbWidth()) * ratio).toInt()
            params.setMarginStart(startMargin + offset)
            selectTimeText.setLayoutParams(params)
            selectTimeText.setText(formatTime((videoEditInfo!!.span.getDuration() * ratio).toLong()))
            selectTimeText.setVisibility(View.VISIBLE)
            if (seekBarSelectListener != null) {
                seekBarSelectListener.onProgressSelected(selectedPosition)
            }
        }

        seeker.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: android.widget.SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Keeps the playhead inside the kept section. setProgress calls back with
                    // fromUser false, so after clamping, the label and the forwarding are skipped.
                    if (seeker.getProgress() + rangeStart < selectedStart) {
                        seeker.setProgress((selectedStart - rangeStart).toInt())
                        return
                    }
                    if (seeker.getProgress() + rangeStart > selectedEnd) {
                        seeker.setProgress((selectedEnd - rangeStart).toInt())
                        return
                    }
                    val ratio = progress * 1.0 / videoEditInfo!!.span.getDuration()
                    val params = selectTimeText.layoutParams as ConstraintLayout.LayoutParams
                    val startMargin = horizontalMargin - selectTimeText.getWidth() / 2 + seeker.getThumbWidth() / 2
                    val offset = ((trimWidth - seeker.getThumbWidth()) * ratio).toInt()
                    params.setMarginStart(startMargin + offset)
                    selectTimeText.setLayoutParams(params)
                    selectTimeText.setText(formatTime((videoEditInfo!!.span.getDuration() * ratio).toLong()))
                    if (seekBarChangeListener != null) {
                        seekBarChangeListener.onProgressChanged(seekBar, progress, fromUser)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: android.widget.SeekBar) {
                selectTimeText.setVisibility(View.VISIBLE)
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onStartTrackingTouch(seekBar)
                }
            }

            override fun onStopTrackingTouch(seekBar: android.widget.SeekBar) {
                selectTimeText.setVisibility(View.INVISIBLE)
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onStopTrackingTouch(seekBar)
                }
            }
        })
    }

    /**
     * Moves the playhead to the end of the kept section.
     */
    fun resetSeeker() {
        seeker.setProgress((selectedEnd - rangeStart).toInt())
    }

    /**
     * The position is absolute. It is ignored outside the range bar's selection; otherwise it
     * becomes progress by subtracting rangeStart and the playhead is shown.
     */
    fun seekToPosition(position: Int) {
        if (position >= rangeSeekBar.getSelectedMinValue().toDouble() && position <= rangeSeekBar.getSelectedMaxValue().toDouble()) {
            seeker.setVisibility(View.VISIBLE)
            seeker.setProgress((position - rangeStart).toInt())
        }
    }

    /**
     * Called on the extraction thread started in initTrimState. Nothing is shown once the fragment
     * is hidden or detached, and the UI work is posted to the main thread.
     */
    override fun onThumbnailsLoaded(thumbnails: List<Bitmap>) {
        if (fragment == null || fragment.isHidden() || fragment.isDetached()) {
            return
        }
        ThreadUtils.runOnMain(Runnable {
            if (thumbnailBarBg != null) {
                thumbnailBarBg.setThumbnailBitmap(thumbnails)
                // A partial set is displayed but only a set of the full count is cached, so a
                // later cache hit always has every thumbnail.
                if (thumbnails.size == thumbnailCount) {
                    VideoEditDataManager.getInstance().addFrameCache(
                        TrimFrameData(
                            videoEditInfo!!.videoInfo.path,
                            videoEditInfo!!.span.startTime,
                            videoEditInfo!!.span.endTime,
                            thumbnails
                        )
                    )
                }
            }
        })
    }
}
