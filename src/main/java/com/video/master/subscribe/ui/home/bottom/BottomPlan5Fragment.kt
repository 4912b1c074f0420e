/*
 * Shows a single-offer subscription screen like BottomPlan4Fragment, but it reads the style config
 * from the activity-wide SubscribeViewModel each time the view is created instead of keeping a
 * snapshot field. onViewCreated puts the charging text in the price view, an HTML string resource
 * in the detail text and config titles in the other views. It also wires the pay button and
 * uploads one statistics event for the goods3 id. Pay always reports plan 3 to the host's
 * HomeFragmentListener.
 */
package com.video.master.subscribe.ui.home.bottom

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

open class BottomPlan5Fragment : Fragment() {

    private var listener: HomeFragmentListener? = null
    /**
     * Public and lateinit so subclasses can read it; it is assigned in onCreate, before any
     * onViewCreated that uses it.
     */
    lateinit var viewModel: SubscribeViewModel
    private var entrance: SubscribeEntrance = SubscribeEntrance.DEBUG_TOOLS

    /**
     * Sends plan 3 whatever view was clicked; the call is skipped after onDetach has cleared the
     * listener.
     */
    private fun onPayClick(view: View) {
        listener?.onPageSelected(3)
    }

    /**
     * Requires the host to implement HomeFragmentListener and throws RuntimeException otherwise.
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
        viewModel = ViewModelProviders.of(activity!!).get(SubscribeViewModel::class.java)
        entrance = viewModel.entrance
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.subscribe_bottom_plan_5_fragment, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val styleConfigBean = viewModel.getStyleConfig()
        requireView().findViewById<SpecifiedLightTextView>(R.id.price).text = styleConfigBean.chargingDesc
        requireView().findViewById<SpecifiedLightTextView>(R.id.subDetailText).text = Html.fromHtml(getString(R.string.subscribe_plan_5_description))
        requireView().findViewById<SpecifiedBoldTextView>(R.id.subscribeTitle).text = styleConfigBean.titleDesc
        // The subtitle goes into the view named subCancelText4 here, while BottomPlan4Fragment
        // puts the charging text there.
        requireView().findViewById<SpecifiedTextView>(R.id.subCancelText4).text = styleConfigBean.deputyTitleDesc
        requireView().findViewById<SpecifiedBoldTextView>(R.id.subGiftText).text = styleConfigBean.goods3Title
        requireView().findViewById<ZoomFrameLayout>(R.id.subPay5).setOnClickListener { onPayClick(it) }
        StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(styleConfigBean.goods3Id, entrance))
    }

    companion object {

        fun newInstance(): BottomPlan5Fragment {
            val fragment = BottomPlan5Fragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

}
