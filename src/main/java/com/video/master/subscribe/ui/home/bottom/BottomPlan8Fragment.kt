/*
 * Reuses BottomPlan5Fragment's binding with its own layout, then sets the title, subtitle and gift
 * texts again from the style config.
 */
package com.video.master.subscribe.ui.home.bottom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.video.master.R
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.function.edit.view.SpecifiedTextView

class BottomPlan8Fragment : BottomPlan5Fragment() {

    /**
     * The layout needs every id the parent binds, including price, subDetailText and subPay5.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.subscribe_bottom_plan_8_fragment, container, false)
    }

    /**
     * super runs first, so the parent has already bound all views, wired the pay button and
     * uploaded the statistics event. The three lines below then write to those views last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val styleConfigBean = viewModel.getStyleConfig()
        requireView().findViewById<SpecifiedBoldTextView>(R.id.subscribeTitle).text = styleConfigBean.titleDesc
        requireView().findViewById<SpecifiedTextView>(R.id.subCancelText4).text = styleConfigBean.deputyTitleDesc
        requireView().findViewById<SpecifiedBoldTextView>(R.id.subGiftText).text = styleConfigBean.goods3Title
    }

    companion object {

        fun newInstance(): BottomPlan8Fragment {
            val fragment = BottomPlan8Fragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
