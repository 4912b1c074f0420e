/*
 * A two-option switch inflated from a layout binding. Tapping one of the two images marks it as
 * chosen, dims the other to half opacity, slides the divider under the choice and reports it
 * through the callback. selectVideo is true after imageSecond is picked and false after
 * imageFirst.
 */
package com.video.master.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.video.master.databinding.LayoutVideoImageSwapBinding

class VideoImageSwapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private var binding: LayoutVideoImageSwapBinding
    /**
     * Setting this directly changes no alpha or divider position and fires no callback; only
     * onClick keeps them in step.
     */
    var selectVideo: Boolean = true
    private var callback: (Boolean) -> Unit = {}
    private var touchAble = true

    init {
        binding = LayoutVideoImageSwapBinding.inflate(LayoutInflater.from(context), this, true)
        binding.imageFirst.setOnClickListener(this)
        binding.imageSecond.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // While setTouchAble(false) is in force, taps change nothing.
        if (!touchAble) return
        if (view == binding.imageSecond) {
            selectVideo = true
            binding.divider.animate().translationX(0F).setDuration(300).start()
            binding.imageFirst.alpha = 0.5F
            binding.imageSecond.alpha = 1F
            callback(selectVideo)
        } else if (view == binding.imageFirst) {
            selectVideo = false
            // The divider's two positions are 0 and one divider width to the right.
            binding.divider.animate().translationX(binding.divider.width.toFloat()).setDuration(300).start()
            binding.imageFirst.alpha = 1F
            binding.imageSecond.alpha = 0.5F
            callback(selectVideo)
        }
    }

    fun setCallback(callback: (Boolean) -> Unit) {
        this.callback = callback
    }

    fun setTouchAble(touchAble: Boolean) {
        this.touchAble = touchAble
    }
}
