/*
 * Inflates the capture layout into itself and ties a looping frame animation to its own
 * visibility. Becoming visible sets the animation as the background and starts it. Becoming
 * invisible or gone clears the background and stops it. The field keeps the last drawable between
 * these calls.
 */
package com.video.master.function.superpower.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.video.master.R
import com.video.master.common.ui.zoom.ZoomFrameLayout

// Zoomable frame that plays the shot frame animation as its background while visible.
class FrameImageViewShot @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ZoomFrameLayout(context, attrs, defStyleAttr) {

    private var animation: AnimationDrawable? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.super_power_capture, this, true)
    }

    private fun startAnimation() {
        // A drawable is loaded only when none exists or the current one has stopped, so repeated
        // VISIBLE calls leave a running loop alone.
        if (animation == null || !animation!!.isRunning) {
            animation = resources.getDrawable(R.drawable.super_frame_anim_shot) as AnimationDrawable
            animation!!.isOneShot = false
            background = animation
            animation!!.start()
        }
    }

    private fun stopAnimation() {
        // The stopped drawable stays in the field, so the next start finds it not running and
        // loads a fresh one.
        background = null
        if (animation != null) {
            animation!!.stop()
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        when (visibility) {
            View.VISIBLE -> startAnimation()
            View.INVISIBLE, View.GONE -> stopAnimation()
        }
    }
}
