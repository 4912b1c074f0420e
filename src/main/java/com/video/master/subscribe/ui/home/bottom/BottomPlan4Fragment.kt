/*
 * Shows a single-offer subscription screen built from a style config snapshot taken from the
 * activity-wide SubscribeViewModel in onCreate. onViewCreated fills the title, subtitle, charging
 * and gift texts from that snapshot plus an HTML string resource. It also wires the pay button and
 * uploads one statistics event for the goods3 id. The pay button always reports plan 3 to the
 * host's HomeFragmentListener. Subclasses can reuse this binding with another layout that has the
 * same view ids.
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
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean
import com.video.master.statistics.Statistics59BeanFactory
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.ui.home.fragment.HomeFragmentListener
import com.video.master.subscribe.ui.model.SubscribeViewModel

open class BottomPlan4Fragment : Fragment() {

    private var listener: HomeFragmentListener? = null
    /**
     * Open so subclasses can override it. It is filled in onCreate and read in onViewCreated,
     * which the fragment lifecycle runs later.
     */
    open lateinit var cfgBean: SubscribeStyleCfgBean
    private lateinit var viewModel: SubscribeViewModel
    private var entrance: SubscribeEntrance = SubscribeEntrance.DEBUG_TOOLS

    /**
     * Always reports 3, the year value used in BottomPlan2Fragment, whatever view was clicked;
     * nothing happens while the listener is null after detach.
     */
    private fun onPayClick(view: View) {
        listener?.onPageSelected(3)
    }

    /**
     * Throws if the host does not implement HomeFragmentListener, so an attached fragment has a
     * listener.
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
        cfgBean = viewModel.getStyleConfig()
        entrance = viewModel.entrance
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.subscribe_bottom_plan_4_fragment, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only this description is parsed as HTML; the config texts below are set as they are.
        requireView().findViewById<SpecifiedLightTextView>(R.id.subDetailText).text = Html.fromHtml(getString(R.string.subscribe_plan_4_description))
        requireView().findViewById<ZoomFrameLayout>(R.id.subPay4).setOnClickListener { onPayClick(it) }
        requireView().findViewById<SpecifiedTextView>(R.id.subCancelText4).text = cfgBean.chargingDesc
        requireView().findViewById<SpecifiedBoldTextView>(R.id.subscribeTitle).text = cfgBean.titleDesc
        requireView().findViewById<SpecifiedTextView>(R.id.textView10).text = cfgBean.deputyTitleDesc
        requireView().findViewById<SpecifiedBoldTextView>(R.id.subGiftText).text = cfgBean.goods3Title
        StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(cfgBean.goods3Id, entrance))
    }

    companion object {

        fun newInstance(): BottomPlan4Fragment {
            val fragment = BottomPlan4Fragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

}
