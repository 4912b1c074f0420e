/*
 * A BottomPlan2Fragment variant with its own layout, a highlighted percentage tip and a pulsing
 * hand image on the trial button. After the superclass sets up the view, onViewCreated fills the
 * detail text from the style config and rounds the button container. It then starts a loop:
 * startHandAnimation plays a short shrink-and-return on the hand and posts restartHandAnimation
 * 900 ms later, which calls startHandAnimation again until onDestroy sets destroyed.
 * onPlanSelected changes the detail text by the selected index and hides it when empty.
 */
package com.video.master.subscribe.ui.home.bottom

import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.cs.bd.utils.DrawUtils
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.function.edit.view.SpecifiedTextView
import com.video.master.ui.RoundRelativeLayout

/**
 * 订阅页底部方案10，试用按钮带按手动画
 */
open class BottomPlan10Fragment : BottomPlan2Fragment() {

    private var scaleXAnimator: ObjectAnimator? = null
    private var scaleYAnimator: ObjectAnimator? = null
    /**
     * Set in onDestroy and checked by restartHandAnimation to end the repost loop; a callback
     * already queued still runs but returns at once.
     */
    private var destroyed = false


    /**
     * Formats the fixed percentage into the tip string, then colours only that substring. For a
     * result like "save 92.5% now", the span covers index 5 to 10, the five characters of "92.5%".
     * If the formatted text lacks the percentage, the method returns and the view keeps its layout
     * text.
     */
    private fun showTryTips() {
        val fallPercent = "92.5%"
        val raw = getString(R.string.subscribe_buy_button_tips)
        val text = String.format(raw, fallPercent)
        val index = text.indexOf(fallPercent)
        if (index < 0) {
            return
        }
        // 高亮提示文案中的百分比
        val foregroundColorSpan = ForegroundColorSpan(0xFFF64441.toInt())

        val spannable = SpannableString(text)
        spannable.setSpan(foregroundColorSpan, index, index + fallPercent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        view!!.findViewById<SpecifiedTextView>(ResourceIds.tv_try_tips).text = spannable
    }

    /**
     * Builds the animators on the first run and reuses them later. Each pulse lasts 400 ms: 200 ms
     * down to 0.9 scale and 200 ms back. The next pulse is posted 900 ms after the start, leaving
     * a 500 ms pause. If the tips view is not found, no restart is posted and the loop stops.
     */
    private fun startHandAnimation() {
        if (scaleXAnimator == null) {
            initAnimators()
        }
        scaleXAnimator!!.start()
        scaleYAnimator!!.start()
        view?.findViewById<SpecifiedTextView>(ResourceIds.tv_try_tips)?.postDelayed({ restartHandAnimation(this) }, 900)
    }

    private fun initAnimators() {
        scaleXAnimator = ObjectAnimator.ofFloat(view?.findViewById<View>(ResourceIds.view_hand), "scaleX", 1f, 0.9f)
        scaleYAnimator = ObjectAnimator.ofFloat(view?.findViewById<View>(ResourceIds.view_hand), "scaleY", 1f, 0.9f)
        // repeatCount 1 with REVERSE plays forward once and back once, so the hand ends at full
        // size.
        scaleXAnimator!!.repeatCount = 1
        scaleXAnimator!!.repeatMode = ObjectAnimator.REVERSE
        scaleYAnimator!!.repeatCount = 1
        scaleYAnimator!!.repeatMode = ObjectAnimator.REVERSE
        scaleXAnimator!!.duration = 200
        scaleYAnimator!!.duration = 200
        scaleXAnimator!!.interpolator = LinearInterpolator()
        scaleYAnimator!!.interpolator = LinearInterpolator()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.subscribe_bottom_plan_10_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val styleConfig = viewModel.getStyleConfig()
        val text = styleConfig.chargingPart2
        // When chargingPart2 is empty, the detail line is hidden instead of showing blank text.
        val emptyOldStyle = TextUtils.isEmpty(text)
        if (!emptyOldStyle) {
            this.view!!.findViewById<SpecifiedLightTextView>(ResourceIds.tv_sub_detail).text = text
        } else {
            this.view!!.findViewById<SpecifiedLightTextView>(ResourceIds.tv_sub_detail).visibility = View.GONE
        }
        this.view!!.findViewById<RoundRelativeLayout>(ResourceIds.round_layout).setRoundRadius(DrawUtils.dip2px(28f))
        // 按手动画以左上角为缩放中心
        this.view?.findViewById<View>(ResourceIds.view_hand)?.pivotX = 0f
        this.view?.findViewById<View>(ResourceIds.view_hand)?.pivotY = 0f
        showTryTips()
        startHandAnimation()
    }

    /**
     * Indices 0 and 3 show chargingPart2 and 1 shows chargingPart0. Any other index, such as 2,
     * gives an empty string, which hides the view.
     */
    override fun onPlanSelected(index: Int) {
        val styleConfig = viewModel.getStyleConfig()
        val detail = when (index) {
            0 -> styleConfig.chargingPart2
            1 -> styleConfig.chargingPart0
            3 -> styleConfig.chargingPart2
            else -> ""
        }
        view!!.findViewById<SpecifiedLightTextView>(ResourceIds.tv_sub_detail).text = detail
        view!!.findViewById<SpecifiedLightTextView>(ResourceIds.tv_sub_detail).visibility = if (TextUtils.isEmpty(detail)) View.GONE else View.VISIBLE
    }

    companion object Factory {
        fun create(): BottomPlan10Fragment {
            val fragment = BottomPlan10Fragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        private fun restartHandAnimation(fragment: BottomPlan10Fragment) {
            if (fragment.destroyed) {
                return
            }
            fragment.startHandAnimation()
        }
    }
}
