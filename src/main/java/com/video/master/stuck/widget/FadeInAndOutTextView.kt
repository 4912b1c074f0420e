/*
 * A text view that fades each new title in. setTitle sets the text and then restarts a single
 * shared animation, taking alpha from 0 to 1 over 200 ms.
 */
package com.video.master.stuck.widget

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AlphaAnimation

import com.video.master.function.edit.view.SpecifiedTextView

class FadeInAndOutTextView: SpecifiedTextView {

    /**
     * This one instance is reused, so a second setTitle before the first fade ends restarts the
     * fade from transparent.
     */
    private val fadeAnimation = AlphaAnimation(0f, 1f).apply {
        duration = 200
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun startFadeIn() {
        startAnimation(fadeAnimation)
    }

    fun setTitle(title: String?) {
        setText(title)
        startFadeIn()
    }
}
