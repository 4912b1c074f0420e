/*
 * Draws a strip of video keyframe thumbnails between two draggable handles and reports the
 * selected range as fractions of the thumbnail track. onSizeChanged lays out the track and resets
 * both handles to the outer edges. setKeyframes copies the bitmaps and works out the tile size.
 * onDraw tiles the bitmaps with a centre crop, then draws the handles joined by a top line and a
 * bottom line. onTouchEvent moves one handle at a time, keeps it inside the view without crossing
 * the other, and sends start, changing and changed callbacks to the single ClipListener.
 */
package com.video.master.function.template.clip

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.video.master.R
import com.video.master.utils.DensityUtils
import kotlin.math.ceil

class TemplateVideoClipProgressView : View {
    /**
     * Lower bound checked by setEndProgress. The drag code does not use it.
     */
    private var minProgress = 0f
    private var clipListener: ClipListener? = null
    /**
     * Number of square tiles, each as tall as the track, that fit across the track width. It is
     * set in updateFrameRects.
     */
    private var perfectKeyframesCount = 0
    private var draggingStart = false
    private var draggingEnd = false
    /**
     * X of the previous touch event, so each MOVE can be applied as a delta.
     */
    private var lastTouchX = 0
    private val keyframes: MutableList<Bitmap> = ArrayList()
    private val startRect = Rect()
    private val endRect = Rect()
    private val trackRect = Rect()
    private val srcRect = Rect()
    private val frameRect = RectF()
    private val handleWidth = DensityUtils.dp2px(context, 16.0f)
    private val borderWidth = DensityUtils.dp2px(context, 2.0f)
    private val borderColor = Color.parseColor("#238BFF")
    private val leftHandle: Drawable?
    private val rightHandle: Drawable?
    private val borderPaint: Paint

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        leftHandle = ResourcesCompat.getDrawable(getResources(), R.drawable.item_effect_slider_left, null)
        rightHandle = ResourcesCompat.getDrawable(getResources(), R.drawable.item_effect_slider_right, null)
        borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        borderPaint.color = borderColor
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = borderWidth.toFloat()
    }

    private fun updateFrameRects() {
        // The track sits between the two handles and inside the top and bottom border strokes.
        trackRect[handleWidth, borderWidth, width - handleWidth] = height - borderWidth
        perfectKeyframesCount = trackRect.width() / trackRect.height()
        if (keyframes.isEmpty()) {
            return
        }
        // Worked case: a 600x60 track gives 10 square slots. With 4 keyframes, each frame repeats
        // ceil(10/4)=3 times at 600/12=50 px. With 12 keyframes, each frame appears once at
        // 600/12=50 px.
        val childComplete = perfectKeyframesCount > keyframes.size
        val childCount = ceil(perfectKeyframesCount.toFloat() / keyframes.size.toFloat()).toInt()
        val childWidth: Int
        childWidth = if (childComplete) {
            trackRect.width() / (keyframes.size * childCount)
        } else {
            trackRect.width() / keyframes.size
        }
        val left = trackRect.left.toFloat()
        // frameRect is left on the first tile, and onDraw steps it across the strip.
        frameRect[left, trackRect.top.toFloat(), left + childWidth] = trackRect.bottom.toFloat()
        srcRect[frameRect.left.toInt(), frameRect.top.toInt(), frameRect.right.toInt()] = frameRect.bottom.toInt()
    }

    /**
     * Wraps Kotlin lambdas in a ClipListener, so callers pass only the callbacks they need and the
     * rest do nothing. It replaces any listener set earlier.
     */
    fun setOnClipListener(
        start: (Float, Float) -> Unit = { _, _ -> },
        changed: (Float, Float) -> Unit = { _, _ -> },
        changing: (Float, Float) -> Unit = { _, _ -> }
    ) {
        setOnClipListener(object : ClipListener {
            override fun onClipChanging(startProgress: Float, endProgress: Float) {
                changing(startProgress, endProgress)
            }

            override fun onClipChanged(startProgress: Float, endProgress: Float) {
                changed(startProgress, endProgress)
            }

            override fun onClipStart(startProgress: Float, endProgress: Float) {
                start(startProgress, endProgress)
            }
        })
    }

    /**
     * Places the end handle's left edge at this fraction of the track, which matches
     * getEndProgress. Only values below minProgress are refused here; the clamps used while
     * dragging are not applied.
     */
    fun setEndProgress(progress: Float): Boolean {
        if (progress < minProgress) {
            return false
        }
        val x = progress * trackRect.width() + trackRect.left
        endRect.offsetTo(x.toInt(), 0)
        invalidate()
        return true
    }

    /**
     * Progress is measured at the inner edges of the handles. With the track at 16..616, a start
     * handle whose right edge is 166 gives 150/600 = 0.25. After onSizeChanged, start reads 0 and
     * end reads 1.
     */
    fun getStartProgress(): Float {
        return (startRect.right - trackRect.left).toFloat() / trackRect.width()
    }

    fun getEndProgress(): Float {
        return (endRect.left - trackRect.left).toFloat() / trackRect.width()
    }

    /**
     * Returns the internal rect itself, so a caller that changes it also changes the layout.
     */
    fun getKeyframesRect(): Rect {
        return trackRect
    }

    fun getPerfectKeyframesCount(): Int {
        return perfectKeyframesCount
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas != null) {
            val childComplete = getPerfectKeyframesCount() > keyframes.size
            val childCount = ceil(getPerfectKeyframesCount().toFloat() / keyframes.size.toFloat()).toInt()
            // The previous draw moved frameRect across the strip, so it goes back to the first
            // tile here.
            frameRect.offsetTo(getKeyframesRect().left.toFloat(), getKeyframesRect().top.toFloat())
            for (bitmap in keyframes) {
                // Centre-crops a landscape frame to the tile's aspect ratio. For a 1920x1080 frame
                // in a 50x60 tile: ratio 50/60, crop width 900, offset 510, so the source is
                // 510..1410 at full height.
                if (bitmap.width > bitmap.height) {
                    val dstHeight = getKeyframesRect().height()
                    val ratio = frameRect.width() / dstHeight
                    val dstWidth = (bitmap.height * ratio).toInt()
                    val offset = (bitmap.width - dstWidth) / 2
                    srcRect[offset, 0, dstWidth + offset] = bitmap.height
                } else {
                    val ratio = frameRect.height() / frameRect.width()
                    val dstHeight = (bitmap.width * ratio).toInt()
                    val offset = (bitmap.height - dstHeight) / 2
                    srcRect[0, offset, bitmap.width] = dstHeight + offset
                }
                canvas.drawBitmap(bitmap, srcRect, frameRect, null)
                frameRect.offset(frameRect.width(), 0f)
                // When there are fewer frames than slots, each frame fills childCount adjacent
                // tiles with the same crop.
                if (childComplete) {
                    for (i in 1 until childCount) {
                        canvas.drawBitmap(bitmap, srcRect, frameRect, null)
                        frameRect.offset(frameRect.width(), 0f)
                    }
                }
            }
            leftHandle?.setBounds(startRect)
            leftHandle?.draw(canvas)
            rightHandle?.setBounds(endRect)
            rightHandle?.draw(canvas)
            // The two lines run between the handle centres along the handles' top and bottom
            // edges, framing the selection.
            canvas.drawLine(startRect.centerX().toFloat(), startRect.top.toFloat(), endRect.centerX().toFloat(), startRect.top.toFloat(), borderPaint)
            canvas.drawLine(startRect.centerX().toFloat(), startRect.bottom.toFloat(), endRect.centerX().toFloat(), startRect.bottom.toFloat(), borderPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateFrameRects()
        // Any size change resets the selection to the full range.
        startRect[0, 0, handleWidth] = height
        endRect[width - handleWidth, 0, width] = height
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // If both handles contain the point, MOVE drags only the start handle.
                draggingStart = startRect.contains(x, y)
                draggingEnd = endRect.contains(x, y)
                if (!draggingStart && !draggingEnd) {
                    // Returning false on DOWN declines the gesture, so this view gets no more
                    // events from it.
                    return false
                }
                lastTouchX = x
                clipListener?.onClipStart(getStartProgress(), getEndProgress())
            }
            MotionEvent.ACTION_MOVE -> {
                val offsetX = x - lastTouchX
                lastTouchX = x
                if (draggingStart) {
                    startRect.offset(offsetX, 0)
                    // The start handle is clamped to the left edge first and then to the end
                    // handle. The second clamp wins, so its right edge never passes the end
                    // handle's left edge.
                    if (startRect.left < 0) {
                        startRect.offsetTo(0, startRect.top)
                    }
                    if (startRect.right > endRect.left) {
                        startRect.offsetTo(endRect.left - startRect.width(), startRect.top)
                    }
                } else if (draggingEnd) {
                    endRect.offset(offsetX, 0)
                    // The end handle is clamped to the right edge first and then to the start
                    // handle. The later clamp wins, so the handles do not overlap.
                    if (endRect.right > width) {
                        endRect.offsetTo(width - endRect.width(), endRect.top)
                    }
                    if (endRect.left < startRect.right) {
                        endRect.offsetTo(startRect.right, endRect.top)
                    }
                }
                invalidate()
                // Sent on every MOVE, even when a clamp kept the handle in place.
                clipListener?.onClipChanging(getStartProgress(), getEndProgress())
            }
            MotionEvent.ACTION_UP -> {
                // Both drag flags are cleared, and the final range is reported once per gesture.
                draggingEnd = false
                draggingStart = draggingEnd
                clipListener?.onClipChanged(getStartProgress(), getEndProgress())
            }

        }
        return true
    }

    fun setKeyframes(keys: List<Bitmap>) {
        // The bitmaps are copied into the view's own list, so later changes to the caller's list
        // do not affect drawing. postInvalidate also allows this to be called off the UI thread.
        keyframes.clear()
        keyframes.addAll(keys)
        updateFrameRects()
        postInvalidate()
    }

    fun setOnClipListener(listener: ClipListener) {
        clipListener = listener
    }

    /**
     * Each callback receives the start and end as fractions of the track, taken from
     * getStartProgress and getEndProgress.
     */
    interface ClipListener {
        /**
         * 剪辑开始
         */
        fun onClipStart(startProgress: Float, endProgress: Float)

        /**
         * 剪辑中
         */
        fun onClipChanging(startProgress: Float, endProgress: Float)

        /**
         * 剪切结束
         */
        fun onClipChanged(startProgress: Float, endProgress: Float)
    }
}
