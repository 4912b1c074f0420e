/*
 * Shows two subscription purchase buttons and reports which one was tapped through a callback the
 * host supplies. Once the view exists, both buttons get resetScroller, the plan title and charging
 * text are filled from the shared style config, and only then are the click handlers attached.
 */
package com.video.master.subscribe.ui.home.bottom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.utils.log.DebugLog

class ButtonsPlanAFragment : Fragment() {
    /**
     * Must be assigned by whoever hosts this fragment. Until then, taps are silently dropped
     * because both click handlers check isInitialized first.
     */
    lateinit var payListener: (Int) -> Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.subscribe_buttons_plan_a_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupButtons()
    }

    private fun setupButtons() {
        requireView().findViewById<ZoomFrameLayout>(ResourceIds.ref_buttonMonth)
            .resetScroller()
        requireView().findViewById<ZoomFrameLayout>(ResourceIds.ref_buttonTry)
            .resetScroller()
        bindPlanInfo()
        requireView().findViewById<ZoomFrameLayout>(ResourceIds.ref_buttonMonth)
            .setOnClickListener { v: View -> onMonthClicked(v) }
        requireView().findViewById<ZoomFrameLayout>(ResourceIds.ref_buttonTry)
            .setOnClickListener { v: View -> onTryClicked(v) }
    }

    private fun onMonthClicked(v: View) {
        if (::payListener.isInitialized) {
            // The month button reports code 1 to the listener. The try button reports 3.
            payListener.invoke(1)
        }
    }

    private fun onTryClicked(v: View) {
        if (::payListener.isInitialized) {
            payListener.invoke(3)
        }
    }

    private fun bindPlanInfo() {
        val plan = SubscribeStyleManager.getStyleConfig()
        // Writes the whole config under the Subscribe tag, so the plan fields used below can be
        // checked in debug output.
        DebugLog.debug("Subscribe", plan.toString())

        requireView().findViewById<SpecifiedBoldTextView>(ResourceIds.subscribeMonthly)
            .text = plan.goods1Title
        requireView().findViewById<TextView>(ResourceIds.payDesc)
            .text = plan.chargingDesc
    }
}
