/*
 * Reuses all of BottomPlan4Fragment's text binding, click handling and statistics with a different
 * layout.
 */
package com.video.master.subscribe.ui.home.bottom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.video.master.R

class BottomPlan7Fragment : BottomPlan4Fragment() {

    /**
     * The inflated layout must hold every view id the parent's onViewCreated looks up, such as
     * subPay4 and textView10.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.subscribe_bottom_plan_7_fragment, container, false)
    }

    companion object {

        fun newInstance(): BottomPlan7Fragment {
            val fragment = BottomPlan7Fragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
