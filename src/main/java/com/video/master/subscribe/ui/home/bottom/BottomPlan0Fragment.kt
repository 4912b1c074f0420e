/*
 * Fills the bottom of the subscription page with three purchase buttons (yearly, monthly and
 * trial) and their texts. onAttach keeps the host activity as a HomeFragmentListener. onCreate
 * takes the activity-scoped SubscribeViewModel and copies its entrance. Once the layout is
 * inflated, onViewCreated runs bindContent, which first sets texts from resources and then
 * overwrites titles, prices and descriptions from the view model's style config. bindContent also
 * logs one statistics event per product id. A button click only tells the listener which page
 * index was picked.
 */
package com.video.master.subscribe.ui.home.bottom

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.statistics.Statistics59BeanFactory
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.ui.home.fragment.HomeFragmentListener
import com.video.master.subscribe.ui.model.SubscribeViewModel

/**
 * 订阅页底部方案0：年度、月度与试用三个购买按钮
 */
class BottomPlan0Fragment : Fragment() {

	companion object Factory {

		/**
		 * Attaches an empty argument Bundle; no keys are put into it.
		 */
		fun create(): BottomPlan0Fragment {
			val fragment = BottomPlan0Fragment()
			val args = Bundle()
			fragment.arguments = args
			return fragment
		}

		/**
		 * Reports page index 1 for the yearly button. onDetach clears the listener, so the ?. call
		 * makes a click after detach do nothing.
		 */
		@JvmStatic
		private fun onYearlyClicked(fragment: BottomPlan0Fragment, view: View) {
			fragment.listener?.onPageSelected(1)
		}

		/**
		 * The monthly button maps to page index 2 and the trial button to 3; what each index means
		 * is decided by the listener.
		 */
		@JvmStatic
		private fun onMonthlyClicked(fragment: BottomPlan0Fragment, view: View) {
			fragment.listener?.onPageSelected(2)
		}

		@JvmStatic
		private fun onTryClicked(fragment: BottomPlan0Fragment, view: View) {
			fragment.listener?.onPageSelected(3)
		}
	}

	private var listener: HomeFragmentListener? = null
	private lateinit var viewModel: SubscribeViewModel
	/**
	 * This default holds only until onCreate replaces it with the view model's entrance, which
	 * happens before bindContent runs.
	 */
	private var entrance = SubscribeEntrance.DEBUG_TOOLS

	/**
	 * Needs the inflated view, so it is only called from onViewCreated; each view!! here would
	 * throw if it ran before the view exists or after it is destroyed.
	 */
	private fun bindContent() {
		// 设置标题，字号自适应
		view!!.findViewById<SpecifiedBoldTextView>(ResourceIds.subscribeTitle).apply {
			TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
			// Uniform auto-size from 2sp to 30sp in 2sp steps, so a long title shrinks to fit its
			// bounds.
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 2, 30, 2, TypedValue.COMPLEX_UNIT_SP)
			text = Html.fromHtml(getString(R.string.subscribe_title))
		}
		// 三天试用文字，字号自适应
		view!!.findViewById<TextView>(ResourceIds.subscribe3Day).apply {
			TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 2, 14, 2, TypedValue.COMPLEX_UNIT_SP)
		}
		// 同一控件再次设置，字号上限改为10
		view!!.findViewById<TextView>(ResourceIds.subscribe3Day).apply {
			TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 2, 10, 2, TypedValue.COMPLEX_UNIT_SP)
		}

		// 设置说明描述
		view!!.findViewById<SpecifiedLightTextView>(ResourceIds.subscribeDescription).apply {
			text = Html.fromHtml(getString(R.string.subscribe_description_15))
		}

		// 重置按钮状态并设置点击事件
		view!!.findViewById<ZoomFrameLayout>(ResourceIds.ref_buttonYearly).resetScroller()
		view!!.findViewById<ZoomFrameLayout>(ResourceIds.ref_buttonMonth).resetScroller()
		view!!.findViewById<ZoomFrameLayout>(ResourceIds.ref_buttonTry).resetScroller()
		view!!.findViewById<ZoomFrameLayout>(ResourceIds.ref_buttonYearly).setOnClickListener { onYearlyClicked(this, it) }
		view!!.findViewById<ZoomFrameLayout>(ResourceIds.ref_buttonMonth).setOnClickListener { onMonthlyClicked(this, it) }
		view!!.findViewById<ZoomFrameLayout>(ResourceIds.ref_buttonTry).setOnClickListener { onTryClicked(this, it) }
		// 使用后台动态配置更新文案
		val styleConfig = viewModel.getStyleConfig()

		view!!.findViewById<SpecifiedBoldTextView>(ResourceIds.subscribeYearly).text = styleConfig.goods1Title
		view!!.findViewById<SpecifiedLightTextView>(ResourceIds.yearlyPrice).text = styleConfig.goods1Subtitle
		view!!.findViewById<SpecifiedBoldTextView>(ResourceIds.subscribeMonthly).text = styleConfig.goods2Title
		view!!.findViewById<SpecifiedLightTextView>(ResourceIds.monthlyPrice).text = styleConfig.goods2Subtitle
		view!!.findViewById<SpecifiedLightTextView>(ResourceIds.specifiedLightTextView).text = styleConfig.goods3Subtitle
		view!!.findViewById<SpecifiedLightTextView>(ResourceIds.ref_cancelDescription).text = styleConfig.chargingDesc
		view!!.findViewById<SpecifiedBoldTextView>(ResourceIds.subscribeTitle).text = Html.fromHtml(styleConfig.titleDesc)
		view!!.findViewById<SpecifiedLightTextView>(ResourceIds.subscribeDescription).text = Html.fromHtml(styleConfig.deputyTitleDesc)

		// The trial subtitle is hidden when goods3Subtitle is empty or only whitespace, and shown
		// otherwise.
		view!!.findViewById<SpecifiedLightTextView>(ResourceIds.specifiedLightTextView).visibility =
			if (styleConfig.goods3Subtitle.isBlank()) View.GONE else View.VISIBLE

		// Logs one F000 event per product id, each tagged with the entrance. Because bindContent
		// runs on every view creation, recreating the view logs all three events again.
		StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(styleConfig.goods1Id, entrance))
		StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(styleConfig.goods2Id, entrance))
		StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(styleConfig.goods3Id, entrance))
	}

	/**
	 * The host must implement HomeFragmentListener; any other context fails at attach time with a
	 * RuntimeException.
	 */
	override fun onAttach(context: Context) {
		super.onAttach(context)
		listener = if (context is HomeFragmentListener) {
			context
		} else {
			throw RuntimeException("$context must implement SubFragmentListener")
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val args = arguments
		// Scoped to the activity, so every fragment of that activity shares one
		// SubscribeViewModel. activity!! needs the fragment to be attached, which is true in
		// onCreate.
		viewModel = ViewModelProviders.of(activity!!).get(SubscribeViewModel::class.java)
		entrance = viewModel.entrance
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.subscribe_bottom_plan_0_fragment, container, false)
	}

	override fun onDetach() {
		super.onDetach()
		listener = null
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		bindContent()
	}
}
