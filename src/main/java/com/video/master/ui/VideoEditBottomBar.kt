/*
 * Draws a 50dp bar for the video editor: a thin divider along the top, an image button at each end
 * and a title between them, over a solid background painted in onDraw. The constructor builds and
 * adds the four children, then reads the XML attributes that show or hide each button and set the
 * title. onMeasure fixes the height, sizes the buttons to their content and gives the title
 * exactly the width left between the two button slots. onLayout then puts the close button's slot
 * at the left, a slot of the same width at the right and the title across the gap. Clicks reach
 * the caller only through the OnBottomBarClickListener.
 */
package com.video.master.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.video.master.R
import com.video.master.StyleableAttrs
import com.video.master.common.ui.zoom.ZoomImageView
import com.video.master.utils.DensityUtils

class VideoEditBottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ViewGroup(context, attrs, defStyleAttr) {
    /**
     * Null until setOnBottomBarClickListener is called; the safe calls drop any click made before
     * then.
     */
    private var listener: OnBottomBarClickListener? = null
    private val titleView: AppCompatTextView
    private val closeButton: ZoomImageView
    private val confirmButton: ZoomImageView
    private val dividerView: View
    /**
     * Outer margin beside each button, 16dp once the constructor has run; onLayout and
     * measureTitle both count it.
     */
    private var sidePadding = 0
    /**
     * Gap counted twice per button (left and right, or above and below), 8dp once set in the
     * constructor.
     */
    private var itemSpacing = 0

    /**
     * Hidden means INVISIBLE, not GONE, and onLayout ignores visibility, so a hidden button keeps
     * its slot and the title does not move.
     */
    var closeVisible: Boolean
        get() = closeButton.visibility == VISIBLE
        set(visible) {
            closeButton.visibility = if (visible) VISIBLE else INVISIBLE
        }
    var confirmVisible: Boolean
        get() = confirmButton.visibility == VISIBLE
        set(visible) {
            confirmButton.visibility = if (visible) VISIBLE else INVISIBLE
        }

    init {
        val contentColor = Color.WHITE
        val dividerColor = Color.parseColor("#4E5057")

        dividerView = View(getContext())
        dividerView.setBackgroundColor(dividerColor)
        dividerView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            DensityUtils.dp2px(dividerView.context, 0.33f)
        )
        addView(dividerView)

        confirmButton = ZoomImageView(getContext())
        confirmButton.setImageResource(R.drawable.edit_music_clip_save_icon)
        confirmButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
        confirmButton.setPadding(itemSpacing, itemSpacing, itemSpacing, itemSpacing)
        confirmButton.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // The editor's panels take onCloseClick as keeping their change and onConfirmClick as
        // dropping it, so the confirm button calls the first and the close button the second.
        confirmButton.setOnClickListener(OnClickListener { view: View? ->
            listener?.onCloseClick(
                view!!
            )
        })
        addView(confirmButton)

        closeButton = ZoomImageView(getContext())
        closeButton.setImageResource(R.drawable.ic_close_w)
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
        closeButton.setPadding(itemSpacing, itemSpacing, itemSpacing, itemSpacing)
        closeButton.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        closeButton.setOnClickListener(OnClickListener { view: View? ->
            listener?.onConfirmClick(
                view!!
            )
        })
        addView(closeButton)

        titleView = AppCompatTextView(getContext())
        titleView.setTextSize(12f)
        titleView.setGravity(Gravity.CENTER)
        titleView.setTextColor(contentColor)
        addView(titleView)
        sidePadding =
            DensityUtils.dp2px(context, 16f)
        itemSpacing =
            DensityUtils.dp2px(context, 8f)
        // A ViewGroup skips onDraw by default; without this the background fill in onDraw would
        // never run.
        setWillNotDraw(false)

        // Values are read by position (0, 1, 2), so the entry order of
        // StyleableAttrs.VideoEditBottomBar decides which attribute feeds each setter; both
        // buttons default to shown and the title to empty.
        val array =
            context.obtainStyledAttributes(attrs, StyleableAttrs.VideoEditBottomBar)
        if (array != null) {
            closeVisible = (array.getBoolean(0, true))
            confirmVisible = (array.getBoolean(1, true))
            setTitle(array.getString(2) ?: "")
            array.recycle()
        }
    }

    /**
     * Fills the whole canvas before the children are drawn, which gives the bar its background.
     */
    override fun onDraw(canvas: Canvas?) {
        canvas?.drawColor(Color.parseColor("#232428"))
        super.onDraw(canvas)
    }

    fun setOnBottomBarClickListener(listener: OnBottomBarClickListener) {
        this.listener = listener
    }

    fun setTitle(str: String) {
        titleView.text = str
    }

    fun setTitle(resId: Int) {
        titleView.setText(resId)
    }


    /**
     * Slot sizes come from the close button alone. With a 48px icon, 24px itemSpacing and 48px
     * sidePadding, the left slot spans x 0..144 and y 0..96. The right slot spans width-144..width
     * with the same height, so the confirm button gets the close button's width even if its own
     * icon differs. The title fills 144..width-144 and is centred in the 96px row, not in the
     * whole bar.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        dividerView.layout(0, 0, getWidth(), dividerView.measuredHeight)
        // left
        closeButton.layout(
            0,
            0,
            closeButton.measuredWidth + 2 * itemSpacing + sidePadding,
            closeButton.measuredHeight + itemSpacing + itemSpacing
        )
        // right
        confirmButton.layout(
            width - closeButton.width,
            0,
            width,
            closeButton.measuredHeight + itemSpacing + itemSpacing
        )
        //center
        val top: Int = closeButton.top + (closeButton.height - titleView.measuredHeight) / 2
        // Runs after both buttons are placed, because it reads their new edges; the confirm button
        // in turn reads closeButton.width, so the close button must be laid out first.
        titleView.layout(
            closeButton.right,
            top,
            confirmButton.left,
            top + titleView.measuredHeight
        )
        titleView.invalidate()
    }

    /**
     * The height is always 50dp, whatever hms asks for, while the width follows the parent's spec.
     * The buttons get AT_MOST specs at the parent's sizes, so they size to their content within
     * those limits.
     */
    override fun onMeasure(wms: Int, hms: Int) {
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, wms),
            DensityUtils.dp2px(getContext(), 50f)
        )
        // Exactly the bar's width, and the pixel height fixed in the divider's layout params.
        dividerView.measure(
            MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(dividerView .layoutParams.height, MeasureSpec.EXACTLY)
        )
        val wms0: Int = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(wms), MeasureSpec.AT_MOST)
        val hms0: Int = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(hms), MeasureSpec.AT_MOST)
        confirmButton.measure(wms0, hms0)
        closeButton.measure(wms0, hms0)
        // Must follow the button measures, since the title width is derived from their measured
        // widths.
        measureTitle()
    }

    /**
     * Subtracts both buttons plus the same padding and spacing that onLayout gives each slot. For
     * a 1080px bar, two 48px icons, 48px sidePadding and 24px itemSpacing: 1080-48-48-96-96 = 792,
     * the same as the 144..936 gap. The height may go up to the full bar.
     */
    private fun measureTitle() {
        // center
        val w = measuredWidth - confirmButton.measuredWidth - closeButton.measuredWidth - sidePadding * 2 - itemSpacing * 4
        val h = measuredHeight
        val wms: Int = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
        val hms: Int = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST)
        titleView.measure(wms, hms)
    }

    interface OnBottomBarClickListener {
        fun onCloseClick(view: View)
        fun onConfirmClick(view: View)
    }
}
