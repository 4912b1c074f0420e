/*
 * Draws a track clip as a colored rectangle with a title line on top and a subtext line at the
 * bottom, preceded by an optional icon. Subclasses supply the color, texts and icon through
 * abstract properties that they compute from the held TrackDataWrapper. The constructor creates
 * the three children once. setDataWrapper stores new data, refreshes text and icon and requests
 * layout. onMeasure sizes the children from the measured width minus padding and
 * getContentEndPadding, and onLayout places them. This leaves a trailing gap that onDraw does not
 * paint. Start and end times come from the wrapper, or 0 without one.
 */
package com.video.master.function.track.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.video.master.function.edit.track.TrackDataWrapper
import com.video.master.function.edit.view.SpecifiedTextView
import com.video.master.function.track.base.TrackClip
import com.video.master.function.track.base.TrackDimens
import com.video.master.function.track.base.TrackParent
import com.video.master.utils.DensityUtils

abstract class TrackEditCommonTitleSlider<T> : ViewGroup, TrackClip, DataWrapperProvider<T> {
    private val titleView: SpecifiedTextView
    private val subTextView: SpecifiedTextView
    private val iconView: ImageView
    /**
     * The icon is always measured as an exact 12 dp square.
     */
    private val iconSize: Int
    private val paint: Paint
    private var dataWrapper: TrackDataWrapper<T>? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        titleView = SpecifiedTextView(getContext()).apply {
            textSize = 8f
            setTextColor(Color.WHITE)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        addView(titleView)
        subTextView = SpecifiedTextView(getContext()).apply {
            textSize = 7f
            setTextColor(Color.WHITE)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        addView(subTextView)
        iconView = ImageView(getContext())
        // Icon visibility is decided only here, from the subclass's drawable at construction time.
        if (iconDrawable == null) {
            iconView.visibility = GONE
        } else {
            iconView.visibility = VISIBLE
            iconView.setImageDrawable(iconDrawable)
        }
        iconView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        addView(iconView)
        iconSize = DensityUtils.dpToPx(getContext(), 12f)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val paddingStart = DensityUtils.dpToPx(context, 6f)
        val paddingV = DensityUtils.dpToPx(context, 3f)
        // No right padding is set; the trailing gap comes from getContentEndPadding in measure,
        // layout and draw instead.
        setPadding(paddingStart, paddingV, 0, paddingV)
        // A ViewGroup skips onDraw by default; this enables the background rectangle.
        setWillNotDraw(false)
    }

    protected abstract val backgroundColor: Int

    protected abstract val iconDrawable: Drawable?

    protected abstract val subText: String?

    protected abstract val titleText: String?

    override fun getDataWrapper(): TrackDataWrapper<T>? {
        return dataWrapper
    }

    override fun getTrackEndTime(): Long {
        return if (dataWrapper != null) dataWrapper!!.endTime else 0
    }

    override fun getTrackStartTime(): Long {
        return if (dataWrapper != null) dataWrapper!!.startTime else 0
    }

    override fun getUniqueId(): Int {
        return hashCode()
    }

    override fun getView(): View {
        return this
    }

    override fun getTrackLayoutParams(): TrackParent.LayoutParams {
        // Only valid once the view is inside a TrackParent; any other layout params make this cast
        // throw.
        return layoutParams as TrackParent.LayoutParams
    }

    override fun getContentEndPadding(): Int {
        return TrackDimens.tinyMargin
    }

    override fun onDraw(canvas: Canvas?) {
        paint.color = backgroundColor
        // Example: with a width of 200 px and an end padding of 4 px, the fill spans x from 0 to
        // 196, leaving the gap transparent.
        canvas?.drawRect(0f, 0f, (width - contentEndPadding).toFloat(), height.toFloat(), paint)
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        titleView.layout(paddingLeft, paddingTop, width - contentEndPadding, paddingTop + titleView.measuredHeight)
        if (iconView.visibility == VISIBLE) {
            // The icon sits at the bottom-left corner inside the padding.
            iconView.layout(paddingLeft, height - paddingBottom - iconView.measuredHeight, paddingLeft + iconView.measuredWidth, height - paddingBottom)
        }
        if (iconView.visibility == VISIBLE) {
            // The subtext sits right of the icon, one left padding away, and shares the icon's top
            // and bottom.
            subTextView.layout(iconView.right + paddingLeft, iconView.top, width - contentEndPadding, iconView.bottom)
        } else {
            // Without an icon, the subtext rests on the bottom padding at full width.
            subTextView.layout(paddingLeft, height - paddingBottom - subTextView.measuredHeight, width - contentEndPadding, height - paddingBottom)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The own size is settled first so the children can be measured against measuredWidth and
        // measuredHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        titleView.measure(MeasureSpec.makeMeasureSpec(measuredWidth - paddingLeft - contentEndPadding, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST))
        if (iconDrawable != null) {
            iconView.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY))
        }
        // paddingLeft is taken twice, once for the left edge and once for the icon-to-text gap.
        // Example: 200 - 18 - 18 - 36 (icon) - 4 = 124 px. An unmeasured icon adds 0.
        subTextView.measure(MeasureSpec.makeMeasureSpec(measuredWidth - paddingLeft - paddingLeft - iconView.measuredWidth - contentEndPadding, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST))
    }

    /**
     * The wrapper is stored before the texts are read because the subclass getters derive them
     * from it.
     */
    fun setDataWrapper(dataWrapper: TrackDataWrapper<T>?) {
        this.dataWrapper = dataWrapper
        titleView.setText(titleText)
        subTextView.setText(subText)
        iconView.setImageDrawable(iconDrawable)
        requestLayout()
    }

    override fun isTrimmable(): Boolean {
        return true
    }

    /**
     * Trim state and time range are not stored; isTrimmable always returns true and times always
     * come from the wrapper.
     */
    override fun setTrimmable(trimmable: Boolean) {}
    override fun setTrackTimeRange(startTime: Long, endTime: Long) {}
    override fun isLayoutDeferred(): Boolean {
        return false
    }

    override fun setDragging(dragging: Boolean) {
        // The clip is drawn at half opacity while it is being dragged.
        alpha = if (dragging) 0.5f else 1f
    }
}
