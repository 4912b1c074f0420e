/*
 * Shows the bottom panel of a subscription page with two plan buttons, filling titles, plan labels
 * and charging text from the style config of the activity-scoped SubscribeViewModel. onAttach
 * takes the host as HomeFragmentListener, onCreate fetches the view model and its entrance, and
 * onViewCreated then binds the views, so the view model is ready before any binding. Tapping a
 * plan button reports a page number to the host, and each binding uploads one statistics event per
 * plan shown.
 */
package com.video.master.subscribe.ui.home.bottom

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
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
import com.video.master.utils.log.DebugLog

class BottomPlan1Fragment : androidx.fragment.app.Fragment() {
	private var listener: HomeFragmentListener? = null
	private lateinit var viewModel: SubscribeViewModel
	/**
	 * Placeholder until onCreate copies the view model's entrance; the statistics events sent in
	 * bindContent use the copied value.
	 */
	private var entrance = SubscribeEntrance.DEBUG_TOOLS

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The host activity must implement HomeFragmentListener; attaching to any other context
		// throws, so the plan buttons have a host to report to.
		if (context is HomeFragmentListener) {
			listener = context
		} else {
			throw RuntimeException("$context must implement SubFragmentListener")
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.let {

		}
		// Scoped to the activity, so this fragment shares one SubscribeViewModel with everything
		// else in that activity. If activity is null, the !! throws.
		viewModel = activity?.let {
			ViewModelProviders.of(it).get(SubscribeViewModel::class.java)
		}!!
		entrance = viewModel.entrance
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.subscribe_bottom_plan_1_fragment, container, false)
	}

	override fun onDetach() {
		super.onDetach()
		// Dropping the host here turns later button clicks into no-ops through the safe call.
		listener = null
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		bindContent()
	}

	private fun bindContent() {
		// Every lookup in this method uses !!, so an id missing from the inflated layout throws;
		// it runs from onViewCreated, where view is already set.
		view?.findViewById<ZoomFrameLayout>(ResourceIds.ref_buttonMonth)!!.resetScroller()
		view?.findViewById<ZoomFrameLayout>(ResourceIds.ref_buttonTry)!!.resetScroller()

		view?.findViewById<SpecifiedBoldTextView>(ResourceIds.subscribeTitle)!!.text =
			Html.fromHtml(getString(R.string.subscribe_title))
		view?.findViewById<SpecifiedLightTextView>(ResourceIds.subscribeDescription)!!.text =
			Html.fromHtml(getString(R.string.subscribe_description_15))

		bindPlanDetails()

		view?.findViewById<ZoomFrameLayout>(ResourceIds.ref_buttonMonth)!!.setOnClickListener {
			onMonthClick(it)
		}
		view?.findViewById<ZoomFrameLayout>(ResourceIds.ref_buttonTry)!!.setOnClickListener {
			onTryClick(it)
		}

		// These config texts replace the HTML title and description set above, so the config's
		// text is what stays on screen.
		val config = viewModel.getStyleConfig()
		view?.findViewById<SpecifiedBoldTextView>(ResourceIds.subscribeTitle)!!.text = config.titleDesc
		view?.findViewById<SpecifiedLightTextView>(ResourceIds.subscribeDescription)!!.text = config.deputyTitleDesc

		// One F000 event per plan shown, goods1 for the monthly button and goods3 for the try
		// button, sent again each time the view is recreated.
		StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(config.goods1Id, entrance))
		StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(config.goods3Id, entrance))

	}

	private fun onMonthClick(view: View) {
		// The host receives page 1 for the monthly button and page 3 for the try button.
		listener?.onPageSelected(1)
	}

	private fun onTryClick(view: View) {
		listener?.onPageSelected(3)
	}

	private fun bindPlanDetails() {
		val config = viewModel.getStyleConfig()
		DebugLog.debug("Subscribe", config.toString())
		view?.findViewById<SpecifiedBoldTextView>(ResourceIds.subscribeMonthly)!!.text = config.goods1Title
		view?.findViewById<SpecifiedBoldTextView>(ResourceIds.subscribeTryItNow)!!.text = config.goods3Title
		view?.findViewById<SpecifiedLightTextView>(ResourceIds.specifiedLightTextView)!!.text =
			config.goods3Subtitle
		view?.findViewById<TextView>(ResourceIds.payDesc)!!.text = config.chargingDesc
		// A blank subtitle, such as an empty or whitespace-only string, hides the line with GONE
		// so it takes no space; both branches set visibility so a rebind always matches the
		// current config.
		if (config.goods3Subtitle.isBlank()) {
			view?.findViewById<SpecifiedLightTextView>(ResourceIds.specifiedLightTextView)!!.visibility =
				View.GONE
		} else {
			view?.findViewById<SpecifiedLightTextView>(ResourceIds.specifiedLightTextView)!!.visibility =
				View.VISIBLE
		}
		view?.findViewById<ImageView>(ResourceIds.buttonsArrow)!!.visibility = View.VISIBLE
	}

	companion object {
		/**
		 * @return A new instance of fragment BottomPlan1Fragment.
		 */
		fun newInstance() =
			BottomPlan1Fragment().apply {
				// The bundle is empty, so the arguments block in onCreate has nothing to read.
				arguments = Bundle().apply {
				}
			}
	}
}
