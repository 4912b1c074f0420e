/*
 * Reuses BottomPlan2Fragment's plan selection with its own layout, then resets the title and
 * description after the parent has set them.
 */
package com.video.master.subscribe.ui.home.bottom

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.video.master.R
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.function.edit.view.SpecifiedLightTextView

class BottomPlan9Fragment : BottomPlan2Fragment() {

    /**
     * The layout must hold every id the parent's initViews looks up, including monthButton,
     * yearButton and continueButton.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.subscribe_bottom_plan_9_fragment, container, false)
    }

    /**
     * Runs after the parent's initViews. The title set here is the raw titleDesc text without HTML
     * parsing, replacing the parsed text from getTitleText. The description is parsed as HTML, the
     * same way as the parent's getDescriptionText.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val styleConfigBean = viewModel.getStyleConfig()
        requireView().findViewById<SpecifiedBoldTextView>(R.id.subscribeTitle).text = styleConfigBean.titleDesc
        requireView().findViewById<SpecifiedLightTextView>(R.id.subscribeDescription).text = Html.fromHtml(styleConfigBean.deputyTitleDesc)
    }

    companion object {

        fun newInstance(): BottomPlan9Fragment {
            val fragment = BottomPlan9Fragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
