/*
 * The same hand-animation bottom section as BottomPlan10Fragment, but bound to the _11 view ids,
 * plus underlined privacy-policy and service-terms links that open in a browser. onViewCreated
 * fills the detail text and starts the hand loop, which reposts restartHandAnimation every 900 ms
 * until onDestroy sets destroyed. It then picks one of two layouts from the style config's plan
 * value. Plan 17 shows the description and detail lines and moves the month button down; any other
 * plan shows the cl_des block and hides the detail line. onPlanSelected changes only the detail
 * text, never its visibility.
 */
package com.video.master.subscribe.ui.home.bottom

import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.cs.bd.utils.DrawUtils
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.function.edit.view.SpecifiedTextView
import com.video.master.ui.RoundRelativeLayout
import com.video.master.utils.BrowserUtils
import com.video.master.utils.DensityUtils

/**
 * 订阅页底部方案11，试用按钮带按手动画，附隐私政策与服务条款链接
 */
open class BottomPlan11Fragment : BottomPlan2Fragment() {

	companion object Factory {

		/**
		 * Unlike the sibling factories, this attaches no argument Bundle, so arguments stays null
		 * for this fragment.
		 */
		fun create(): BottomPlan11Fragment {
			return BottomPlan11Fragment()
		}

		@JvmStatic
		private fun openPrivacyPolicy(fragment: BottomPlan11Fragment, view: View) {
			// Uses the fragment's current context; the link target comes from a string resource.
			BrowserUtils.openUrl(fragment.context, fragment.getString(R.string.privacy_user_polity_url))
		}

		@JvmStatic
		private fun openServiceTerms(fragment: BottomPlan11Fragment, view: View) {
			// The terms page address is fixed in code rather than read from resources.
			BrowserUtils.openUrl(fragment.context, "http://terms.example/statement.html")
		}

		@JvmStatic
		private fun restartHandAnimation(fragment: BottomPlan11Fragment) {
			// Stops the loop once onDestroy has run; otherwise plays the next pulse, which
			// schedules another.
			if (fragment.destroyed) {
				return
			}
			fragment.startHandAnimation()
		}
	}

	private var scaleXAnimator: ObjectAnimator? = null
	private var scaleYAnimator: ObjectAnimator? = null
	private var destroyed = false

	/**
	 * Same highlighting as BottomPlan10Fragment: the fixed percentage is formatted into the tip
	 * string and only that five-character range is coloured. A tip string without it leaves the
	 * view unchanged.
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

		view!!.findViewById<SpecifiedTextView>(ResourceIds.tv_try_tips_11).text = spannable
	}

	private fun startHandAnimation() {
		if (scaleXAnimator == null) {
			initAnimators()
		}
		scaleXAnimator!!.start()
		scaleYAnimator!!.start()
		// The delayed restart is posted on tv_try_tips_11, so if that view is missing no restart
		// is scheduled and the hand stops after one pulse.
		view?.findViewById<SpecifiedTextView>(ResourceIds.tv_try_tips_11)?.postDelayed({ restartHandAnimation(this) }, 900)
	}

	private fun initAnimators() {
		scaleXAnimator = ObjectAnimator.ofFloat(view?.findViewById<View>(ResourceIds.view_hand_11), "scaleX", 1f, 0.9f)
		scaleYAnimator = ObjectAnimator.ofFloat(view?.findViewById<View>(ResourceIds.view_hand_11), "scaleY", 1f, 0.9f)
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
		return inflater.inflate(R.layout.subscribe_bottom_plan_11_fragment, container, false)
	}

	override fun onDestroy() {
		super.onDestroy()
		destroyed = true
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val styleConfig = viewModel.getStyleConfig()
		val text = styleConfig.chargingPart2
		// The detail text is set even when empty; its visibility is decided by the plan branch
		// further down.
		this.view!!.findViewById<SpecifiedLightTextView>(ResourceIds.tv_sub_detail).text = text
		this.view!!.findViewById<RoundRelativeLayout>(ResourceIds.round_layout_11).setRoundRadius(DrawUtils.dip2px(28f))
		// 按手动画以左上角为缩放中心
		this.view?.findViewById<View>(ResourceIds.view_hand_11)?.pivotX = 0f
		this.view?.findViewById<View>(ResourceIds.view_hand_11)?.pivotY = 0f
		// Setting the paint's underline flag draws both link labels underlined without using
		// spans.
		this.view!!.findViewById<SpecifiedLightTextView>(ResourceIds.tv_privacy).paint.isUnderlineText = true
		this.view!!.findViewById<SpecifiedLightTextView>(ResourceIds.tv_service).paint.isUnderlineText = true
		this.view!!.findViewById<SpecifiedLightTextView>(ResourceIds.tv_privacy).setOnClickListener { openPrivacyPolicy(this, it) }
		this.view!!.findViewById<SpecifiedLightTextView>(ResourceIds.tv_service).setOnClickListener { openServiceTerms(this, it) }
		showTryTips()
		startHandAnimation()

		// Runs after the text and animation setup, so the visibility chosen here wins over
		// anything set earlier. INVISIBLE keeps the hidden view's space in the constraint layout,
		// while GONE on the detail line removes its space.
		if (viewModel.getStyleConfig().plan == 17) {
			this.view!!.findViewById<SpecifiedLightTextView>(ResourceIds.subscribeDescription).visibility = View.VISIBLE
			this.view!!.findViewById<ConstraintLayout>(ResourceIds.cl_des).visibility = View.INVISIBLE
			// Only in plan 17 is the month button's top margin set to 10 dp; the LayoutParams are
			// assigned back so the change takes effect.
			val params = this.view!!.findViewById<ZoomFrameLayout>(ResourceIds.monthButton).layoutParams as ConstraintLayout.LayoutParams
			params.topMargin = DensityUtils.dip2px(context, 10f)
			this.view!!.findViewById<ZoomFrameLayout>(ResourceIds.monthButton).layoutParams = params
			this.view!!.findViewById<SpecifiedLightTextView>(ResourceIds.tv_sub_detail).visibility = View.VISIBLE
		} else {
			this.view!!.findViewById<SpecifiedLightTextView>(ResourceIds.subscribeDescription).visibility = View.INVISIBLE
			this.view!!.findViewById<ConstraintLayout>(ResourceIds.cl_des).visibility = View.VISIBLE
			this.view!!.findViewById<SpecifiedLightTextView>(ResourceIds.tv_sub_detail).visibility = View.GONE
		}
	}

	/**
	 * Maps 0 and 3 to chargingPart2, 1 to chargingPart0 and any other index to an empty string.
	 * Unlike BottomPlan10Fragment, the view is not hidden here, so outside plan 17 the line stays
	 * GONE whatever text is set.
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
	}
}
