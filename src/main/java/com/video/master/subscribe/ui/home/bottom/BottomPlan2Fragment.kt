/*
 * Shows a two-plan subscription choice, month or year, and reports the chosen plan to the host.
 * The texts come from the style config of the activity-wide SubscribeViewModel. onCreate must
 * fetch the view model before onViewCreated calls initViews. initViews preselects the year plan,
 * fills the title, description and prices, wires the three buttons and uploads one statistics
 * event per plan. The month and year handlers each activate their own button, deactivate the
 * other, update planType and call the onPlanSelected hook, and the continue button hands planType
 * to the host's HomeFragmentListener.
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
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.function.edit.view.SpecifiedTextView
import com.video.master.statistics.Statistics59BeanFactory
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.ui.home.fragment.HomeFragmentListener
import com.video.master.subscribe.ui.model.SubscribeViewModel
import com.video.master.utils.log.DebugLog

open class BottomPlan2Fragment : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach; subclasses can read it but not assign it.
     */
    protected var listener: HomeFragmentListener? = null
        private set

    // 1 = month button, 3 = year button
    protected var planType: Int = 0

    /**
     * Assigned in onCreate, before onViewCreated reads it.
     */
    lateinit var viewModel: SubscribeViewModel
    private var entrance: SubscribeEntrance = SubscribeEntrance.DEBUG_TOOLS

    /**
     * Runs from onViewCreated. The year button is activated with planType 3, the same state a year
     * click leaves, so pressing continue without a choice reports 3.
     */
    private fun initViews() {
        requireView().findViewById<ZoomFrameLayout>(R.id.monthButton).setNeedZoom(false)
        requireView().findViewById<ZoomFrameLayout>(R.id.yearButton).setNeedZoom(false)
        requireView().findViewById<ZoomFrameLayout>(R.id.yearButton).isActivated = true
        planType = 3
        requireView().findViewById<ZoomFrameLayout>(R.id.continueButton).resetScroller()
        val styleConfigBean = viewModel.getStyleConfig()

        requireView().findViewById<SpecifiedBoldTextView>(R.id.subscribeTitle).text = getTitleText()
        // The title's text size adjusts in 2 sp steps between 2 sp and 30 sp to fit the view.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(requireView().findViewById<TextView>(R.id.subscribeTitle), 2, 30, 2, TypedValue.COMPLEX_UNIT_SP)
        requireView().findViewById<SpecifiedLightTextView>(R.id.subscribeDescription).text = getDescriptionText()

        bindPlanTexts()

        requireView().findViewById<ZoomFrameLayout>(R.id.monthButton).setOnClickListener { onMonthClick(it) }
        requireView().findViewById<ZoomFrameLayout>(R.id.yearButton).setOnClickListener { onYearClick(it) }
        requireView().findViewById<ZoomFrameLayout>(R.id.continueButton).setOnClickListener { onContinueClick(it) }

        // Uploads one impression event per shown plan, month goods then year goods, each tagged
        // with the entrance.
        StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(styleConfigBean.goods1Id, entrance))
        StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(styleConfigBean.goods3Id, entrance))
    }

    private fun onMonthClick(view: View) {
        view.isActivated = true
        requireView().findViewById<ZoomFrameLayout>(R.id.yearButton).isActivated = false
        planType = 1
        onPlanSelected(planType)
    }

    /**
     * Empty hook that receives the new planType after each month or year click.
     */
    protected open fun onPlanSelected(type: Int) {}

    private fun onYearClick(view: View) {
        view.isActivated = true
        requireView().findViewById<ZoomFrameLayout>(R.id.monthButton).isActivated = false
        planType = 3
        onPlanSelected(planType)
    }

    /**
     * Sends the current planType, 1 or 3, and does nothing once the listener has been cleared.
     */
    private fun onContinueClick(view: View) {
        listener?.onPageSelected(planType)
    }

    private fun bindPlanTexts() {
        val styleConfigBean = viewModel.getStyleConfig()
        DebugLog.debug("Subscribe", styleConfigBean.toString())
        val goods1MonthlyPrice = styleConfigBean.goods1Title
        val goods3YearlyPrice = styleConfigBean.goods3Title
        val goods3YearlyPeriod = styleConfigBean.goods3Subtitle

        requireView().findViewById<SpecifiedTextView>(R.id.monthFirstLine).text = goods1MonthlyPrice
        requireView().findViewById<SpecifiedTextView>(R.id.yearFirstLine).text = goods3YearlyPrice
        // Only the year period line is parsed as HTML; the two price lines are set as plain text.
        requireView().findViewById<SpecifiedLightTextView>(R.id.yearSecondLine).text = Html.fromHtml(goods3YearlyPeriod)
    }

    /**
     * This and getTitleText are override points; by default both parse the config text as HTML.
     */
    protected open fun getDescriptionText(): CharSequence {
        return Html.fromHtml(viewModel.getStyleConfig().deputyTitleDesc)
    }

    protected open fun getTitleText(): CharSequence {
        return Html.fromHtml(viewModel.getStyleConfig().titleDesc)
    }

    /**
     * Throws when the host does not implement HomeFragmentListener, so an attached fragment always
     * has a listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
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
        // Activity scope means every fragment of the host that asks this way shares one view
        // model, with one config and one entrance.
        viewModel = ViewModelProviders.of(activity!!).get(SubscribeViewModel::class.java)
        entrance = viewModel.entrance
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.subscribe_bottom_plan_2_fragment, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    companion object {

        fun newInstance(): BottomPlan2Fragment {
            val fragment = BottomPlan2Fragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
