/*
 * Shows an enterprise subscription page with yearly, monthly and try-now options. Their titles and
 * prices come from SubscribeStyleManager's fallback config, not from the view model's style
 * config. Each option click is forwarded to the host's HomeFragmentListener as a page index of 1,
 * 2 or 3, and the close button calls onClose. The activity-scoped view model supplies only the
 * entrance, which sets the close button's opacity and tags the statistics records sent for each
 * goods item when the view is set up.
 */
package com.video.master.subscribe.ui.home.fragment

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.statistics.Statistics59BeanFactory
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.subscribe.ui.model.SubscribeViewModel

class SubscribeEnterpriseFragment : Fragment() {

    private var listener: HomeFragmentListener? = null
    /**
     * Set in onViewCreated before setupViews runs; reading it earlier throws an
     * uninitialized-property error.
     */
    private lateinit var viewModel: SubscribeViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.subscribe_enterprise_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(activity!!).get(SubscribeViewModel::class.java)
        setupViews()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement HomeFragmentListener fails at attach time with a
        // RuntimeException.
        if (context is HomeFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement SubFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that clicks after detach, which go through listener?., do nothing.
        listener = null
    }

    private fun setupViews() {
        // One config object feeds both the labels and the statistics below, so the shown goods and
        // the reported ids come from the same source.
        val testGoodsCfg = SubscribeStyleManager.buildFallbackConfig()

        // detail description
        view!!.findViewById<SpecifiedLightTextView>(ResourceIds.subDetailText).text = Html.fromHtml(getString(R.string.subscribe_enterprise_description))

        // yearly
        view!!.findViewById<ZoomFrameLayout>(ResourceIds.ref_buttonYearly).setOnClickListener { onYearlyClicked(it) }
        // monthly
        view!!.findViewById<ZoomFrameLayout>(ResourceIds.ref_buttonMonth).setOnClickListener { onMonthlyClicked(it) }
        // try now
        view!!.findViewById<ZoomFrameLayout>(ResourceIds.ref_buttonTry).setOnClickListener { onTryClicked(it) }
        // close
        view!!.findViewById<ImageView>(ResourceIds.buttonClose).setOnClickListener { onCloseClicked(it) }
        // The entrance read from the shared view model decides the close button's opacity.
        view!!.findViewById<ImageView>(ResourceIds.buttonClose).alpha = SubscribeStyleManager.getCloseButtonOpacity(viewModel.entrance, false)

        // goods1 fills the yearly slot, goods2 the monthly slot and goods3 the try-now slot, in
        // line with the page indexes 1, 2 and 3 used by the click handlers.
        view!!.findViewById<SpecifiedBoldTextView>(ResourceIds.subscribeYearly).text = testGoodsCfg.goods1Title
        view!!.findViewById<SpecifiedLightTextView>(ResourceIds.yearlyPrice).text = testGoodsCfg.goods1Subtitle
        view!!.findViewById<SpecifiedBoldTextView>(ResourceIds.subscribeMonthly).text = testGoodsCfg.goods2Title
        view!!.findViewById<SpecifiedLightTextView>(ResourceIds.monthlyPrice).text = testGoodsCfg.goods2Subtitle
        view!!.findViewById<SpecifiedBoldTextView>(ResourceIds.subscribeTryItNow).text = testGoodsCfg.goods3Title
        view!!.findViewById<SpecifiedLightTextView>(ResourceIds.subCancelText8).text = testGoodsCfg.chargingDesc


        // 保存59页面统计数据
        StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(testGoodsCfg.goods1Id, viewModel.entrance))
        // One record per goods item, so three are sent each time the view is created.
        StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(testGoodsCfg.goods2Id, viewModel.entrance))
        StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(testGoodsCfg.goods3Id, viewModel.entrance))
    }

    private fun onYearlyClicked(view: View?) {
        // Index 1 stands for the yearly option; the host decides what selecting it does.
        listener?.onPageSelected(1)
    }

    private fun onMonthlyClicked(view: View?) {
        listener?.onPageSelected(2)
    }

    private fun onTryClicked(view: View?) {
        listener?.onPageSelected(3)
    }

    private fun onCloseClicked(view: View?) {
        listener?.onClose()
    }

    companion object {
        fun create(): SubscribeEnterpriseFragment {
            return SubscribeEnterpriseFragment()
        }
    }
}
