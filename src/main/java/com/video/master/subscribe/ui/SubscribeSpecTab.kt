/*
 * A benefit tab view that inflates item_subscribe_spec into itself and fills its text, icon and
 * tick icon from XML attributes. select() marks the item activated and plays a short
 * fade-and-scale; SubscribeExitDialog calls it on each tab in turn, and setText can relabel a tab
 * after inflation.
 */
package com.video.master.subscribe.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.video.master.R
import com.video.master.function.edit.view.SpecifiedBoldTextView

/**
 * 订阅权益展示组件
 */
class SubscribeSpecTab @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var text: String = ""
    private var icon: Drawable? = null
    private var tickIcon: Drawable? = null
    private lateinit var parentView: View

    /**
     * Attributes must be read before inflation, because inflateView copies the text and icons into
     * the child views.
     */
    init {
        readAttributes(context, attrs)
        inflateView()
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            // The numbers are indices into the SubscribeSpecTab styleable array: 4 is the text, 2
            // the icon and 5 the tick icon. A missing string becomes empty, and missing drawables
            // stay null.
            val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.SubscribeSpecTab, 0, 0)
            typedArray.getColor(0, resolveThemeColor(context, R.attr.colorAccent))
            typedArray.getColor(3, resolveThemeColor(context, R.attr.colorAccent))
            text = typedArray.getString(4) ?: ""
            icon = typedArray.getDrawable(2)
            tickIcon = typedArray.getDrawable(5)
            typedArray.recycle()
        } else {
            resolveThemeColor(context, R.attr.colorAccent)
        }
    }

    /**
     * Looks up a single theme attribute and returns its color, or 0 when it holds none.
     */
    private fun resolveThemeColor(context: Context, attr: Int): Int {
        val typedValue = TypedValue()
        context.obtainStyledAttributes(typedValue.data, intArrayOf(attr)).run {
            val color = getColor(0, 0)
            recycle()
            return color
        }
    }

    private fun inflateView() {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // With attachToRoot set to true, inflate returns this tab itself. So parentView is the
        // whole tab, and select() animates and activates all of it.
        parentView = LayoutInflater.from(context).inflate(R.layout.item_subscribe_spec, this, true)
        parentView.findViewById<SpecifiedBoldTextView>(R.id.specText).text = text
        // A null icon leaves whatever drawable the layout's ImageView already shows.
        icon?.let { parentView.findViewById<ImageView>(R.id.specIcon).setImageDrawable(it) }
        tickIcon?.let { parentView.findViewById<ImageView>(R.id.specTickIcon).setImageDrawable(it) }
        clipToPadding = false
    }

    /**
     * Overrides the XML text after inflation. SubscribeExitDialog uses this to relabel tab 6.
     */
    fun setText(resId: Int) {
        parentView.findViewById<SpecifiedBoldTextView>(R.id.specText).setText(resId)
    }

    fun select() {
        activateParent()
        playEntranceAnimation()
    }

    /**
     * The three animators start together. Scale grows from 0.9 to 1 in 300 ms and 330 ms while
     * alpha rises from 0.5 to 1 over 1000 ms, so the fade outlasts the zoom.
     */
    private fun playEntranceAnimation() {
        val set = AnimatorSet()
        val alpha = ObjectAnimator.ofFloat(parentView, "alpha", 0.5f, 1f)
        val scaleX = ObjectAnimator.ofFloat(parentView, "scaleX", 0.9f, 1f)
        val scaleY = ObjectAnimator.ofFloat(parentView, "scaleY", 0.9f, 1f)
        set.play(scaleX).with(scaleY).with(alpha)
        alpha.duration = 1000
        scaleX.duration = 300
        scaleX.interpolator = AccelerateDecelerateInterpolator()
        scaleY.duration = 330
        scaleY.interpolator = AccelerateDecelerateInterpolator()
        set.start()
    }

    private fun activateParent() {
        // On a ViewGroup, the activated state also propagates to the children, so activated-state
        // drawables in the item can switch.
        parentView.setActivated(true)
    }
}
