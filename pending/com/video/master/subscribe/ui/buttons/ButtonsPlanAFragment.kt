/*
 * Shows a subscription button screen with two animated buttons whose taps reach the host through
 * payListener: 1 for the month button and 3 for the try button. onCreateView inflates the layout,
 * and onViewCreated then runs initView. initView starts the animations, fills the texts from the
 * plan config of SubscribeVideoManager and wires the clicks. Every view is looked up through
 * findCachedView, whose cache onDestroyView empties so that a recreated view hierarchy is searched
 * afresh.
 */
package com.video.master.subscribe.ui.buttons

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.video.master.AppIds
import com.video.master.R
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.subscribe.SubscribeVideoManager

class ButtonsPlanAFragment : Fragment() {

    /**
     * The host sets this after creating the fragment; the isInitialized checks ignore any tap that
     * comes before it is assigned, so the tap does not throw.
     */
    lateinit var payListener: (payType: Int) -> Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f8, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        val bMonth = findCachedView(AppIds.ViewIds.ref_buttonMonth) as ZoomFrameLayout
        bMonth.startZoomAnimation()
        val bTry = findCachedView(AppIds.ViewIds.ref_buttonTry) as ZoomFrameLayout
        bTry.startZoomAnimation()

        bindPlanText()

        bMonth.setOnClickListener {
            if (this::payListener.isInitialized) {
                payListener(1)
            }
        }

        bTry.setOnClickListener {
            if (this::payListener.isInitialized) {
                payListener(3)
            }
        }
    }

    private fun bindPlanText() {
        val planConfig = SubscribeVideoManager.getInstance().getPlanConfig()
        val m = pickSegment(planConfig.getButtonText(), 0, 0)

        (findCachedView(AppIds.ViewIds.subscribeMonthly) as SpecifiedBoldTextView).text = m

        (findCachedView(AppIds.ViewIds.payDesc) as TextView).text = planConfig.getPayDesc()
    }

    // Entries are separated by ',' and their parts by '@'; returns "" when absent.
    private fun pickSegment(segments: String, index: Int, part: Int): String {
        return try {
            // Example: for "a@b,c", index 0 part 0 gives "a". An entry with no '@' yields itself
            // for part 0, and a missing index or part throws and ends in the catch.
            segments.split(",")[index].split("@")[part]
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache?.get(viewId)

        return if (view == null) {
            val rootView = this.view ?: return null
            view = rootView.findViewById(viewId)
            viewCache?.put(viewId, view)
            view
        } else {
            view
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }
}
