/*
 * Draws a row of rounded bars, one per added length, with widths proportional to those lengths
 * within a scale that grows as the bars fill the view. Each segment is stored as a fraction of
 * segmentTotal. scaleToFit multiplies that scale by extendMultiple, and divides the stored
 * fractions and the gap by it, whenever a new bar would run past the right edge; it then animates
 * the redraw. segmentRect is both the draw rectangle and the record of the last drawn right edge,
 * which scaleToFit and the removal methods read.
 */
package com.video.master.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class MultiSegmentView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : View(context, attributeSet, defStyle) {
    private var segmentTotal = 0f;
    private var totalLength = 0f
    private var drawOffset = 0
    private var lastSegmentLength = 0f
    private var segments = ArrayList<Float>()
    private val paint = Paint(Paint.DITHER_FLAG or Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLUE
        style = Paint.Style.FILL
    }
    private val segmentRect = RectF()
    private var segmentInterval = 10.0f
    private var defaultSegmentInterval = 10.0f
    private val animationDuration = 500L

    private var radius = 30.0f

    /**
     * The sum of all added lengths divided by 1000; for example, 2500 gives 2.5.
     */
    val currentValue: Float
        get() = totalLength / 1000

    val segmentSize: Int
        get() = segments.size

    private var extendMultiple = 2.0f
    /**
     * totalLength grows before scaleToFit runs, so the first call bases the scale on this value.
     * For example, a first segment of 3000 with multiple 2 gives segmentTotal 6000 and a stored
     * fraction of 0.5.
     */
    fun addSegment(value: Float) {
        lastSegmentLength = value
        totalLength += value
        val segmentValue = value / scaleToFit(value)
        segments.add(segmentValue)
        invalidate()
    }

    fun replaceLastSegment(newValue: Float) {
        if (segments.isEmpty() || newValue == lastSegmentLength) {
            return
        }
        // Steps the recorded right edge back, drops the last entry and re-adds it with the new
        // length. An empty list or an unchanged length returns early.
        segmentRect.right = segmentRect.left - segmentInterval
        totalLength -= lastSegmentLength
        segments.removeAt(segments.lastIndex)
        addSegment(newValue)
        invalidate()
    }

    /**
     * 将指定长度放大到绘制区域, 该函数会刷新当前绘制比例
     */
    private fun scaleToFit(value: Float): Float {
        if (segmentTotal == 0f) {
            this.segmentTotal = totalLength * extendMultiple
        }
        // Example: width 1000, segmentTotal 6000, last right edge 500, gap 10, adding 4000. Since
        // 500 + 667 - 10 exceeds 1000, segmentTotal becomes 12000, the stored fractions and the
        // gap halve, and the new bar gets 4000/12000.
        if (segmentRect.right + (value / segmentTotal) * width - segmentInterval > width) {
            // 扩大绘制区域
            segmentTotal *= extendMultiple
            val transformResult = ArrayList<Float>()
            segments.forEach {
                transformResult.add(it / extendMultiple)
            }
            segmentInterval /= extendMultiple
            segments = transformResult
            // 如果剩余绘制区域不能满足指定长度, 应继续扩大绘制区域
            if (totalLength > segmentTotal) {
                return scaleToFit(value)
            }
            startAnimation()
        }
        return segmentTotal
    }

    private var defaultSegmentTotal = 0f

    /**
     * Restores the total and gap last passed to the setters. Without a setSegmentTotal call the
     * total returns to 0, so the next addSegment rebuilds the scale from its own value.
     */
    fun reset() {
        totalLength = 0f
        segmentTotal = defaultSegmentTotal
        segmentInterval = defaultSegmentInterval
        segmentRect.setEmpty()
        segments.clear()
        invalidate()
    }

    /**
     * hook [onDraw] 方法
     */
    private fun drawSegments(canvas: Canvas, drawOffset: Int) {
        // After an animation has run, drawOffset replaces the view width as the span the fractions
        // are spread over.
        val areaWidth = drawOffset.takeIf { it != 0 } ?: width
        // 实际可用的宽度 = 去掉 n-1 个项目间间距宽度
        val usableWidth = areaWidth - (segments.size * segmentInterval) + segmentInterval
        // 需要绘制的这部分 rectF 的最左侧第一个以 View 的最左侧为起点绘制, 其余绘制从[segmentInterval]的间隔之后开始
        segments.forEachIndexed { index, pos ->
            val right = pos * usableWidth
            // With width 1000, three segments and a gap of 10, usableWidth is 980, so a fraction
            // of 0.5 draws a 490px bar.
            if (index == 0) {
                segmentRect.set(0f, 0f, right, height.toFloat());
            } else {
                segmentRect.left = segmentRect.right + segmentInterval
                segmentRect.right = right + segmentRect.left
            }
            canvas.drawRoundRect(segmentRect, radius, radius, paint)
        }
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setExtendMultiple(value: Float) {
        extendMultiple = value
    }

    fun setRadius(value: Float) {
        radius = value
        invalidate()
    }

    fun setSegmentInterval(value: Float) {
        segmentInterval = value
        defaultSegmentInterval = value
    }

    fun setSegmentTotal(value: Float) {
        segmentTotal = value
        defaultSegmentTotal = value
        invalidate()
    }

    /**
     * 移除最后一条进度样式
     */
    fun removeLastSegment() {
        if (segments.isEmpty()) {
            return
        }
        segmentRect.right = segmentRect.left - segmentInterval
        totalLength -= lastSegmentLength
        segments.removeAt(segments.lastIndex)
        // 更新 lastSegmentLength
        val lastLength = segments.takeIf { it.isNotEmpty() }?.last()?.let {
            it * segmentTotal
        } ?: 0f
        lastSegmentLength = lastLength
        invalidate()
    }

    /**
     * 开启进度条拓展动画
     */
    private fun startAnimation() {
        // The animated span starts at width divided by the filled fraction and ends at width. For
        // example, 7000 of 12000 on a 1000px view runs from about 1714 down to 1000, and
        // drawOffset keeps that final value.
        val removeToTheLeftX = width / (totalLength / segmentTotal)
        val valueAnimator = ValueAnimator.ofFloat(removeToTheLeftX, width.toFloat())
        valueAnimator.duration = animationDuration
        valueAnimator.addUpdateListener {
            offsetDraw(it)
        }
        valueAnimator.start()
    }

    private fun offsetDraw(valueAnimator: ValueAnimator) {
        drawOffset = (valueAnimator.animatedValue as Float).toInt()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawSegments(canvas, drawOffset)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // getDefaultSize with a 0 minimum returns the spec size for exact and at-most specs, and 0
        // when unspecified.
        val width = getDefaultSize(0, widthMeasureSpec)
        val height = getDefaultSize(0, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }
}
