/*
 * Shows a two-choice plan picker: a month button and a year button that act as a toggle, and a
 * continue button that reports the chosen code through payListener. initView runs from
 * onViewCreated and turns off zoom on the two choice buttons. It then preselects the year button,
 * animates the continue button, and fills three texts plus an arrow from the plan config of
 * SubscribeVideoManager. planType is the state the click listeners share: each choice button sets
 * it, and continue reads it. All view lookups go through findCachedView, which onDestroyView
 * clears.
 */
package com.video.master.subscribe.ui.buttons

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.video.master.AppIds
import com.video.master.R
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.function.edit.view.SpecifiedTextView
import com.video.master.subscribe.SubscribeVideoManager

class ButtonsPlanSelectorFragment : Fragment() {
    /**
     * Stays 0 until initView runs; after that it is always 1 or 3, set by whichever choice button
     * was tapped last or by the preselection.
     */
    private var planType: Int = 0
    lateinit var payListener: (payType: Int) -> Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f7, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        (findCachedView(AppIds.ViewIds.monthButton) as ZoomFrameLayout).setNeedZoom(false)
        (findCachedView(AppIds.ViewIds.yearButton) as ZoomFrameLayout).setNeedZoom(false)

        (findCachedView(AppIds.ViewIds.yearButton) as ZoomFrameLayout).isActivated = true
        // Matches the preselected year button, so tapping continue without choosing sends 3.
        planType = 3
        (findCachedView(AppIds.ViewIds.continueButton) as ZoomFrameLayout).startZoomAnimation()

        bindPlanText()

        (findCachedView(AppIds.ViewIds.monthButton) as ZoomFrameLayout).setOnClickListener {
            // Each tap activates one button and deactivates the other, which keeps the highlight
            // in step with planType.
            it.isActivated = true
            (findCachedView(AppIds.ViewIds.yearButton) as ZoomFrameLayout).isActivated = false
            planType = 1
        }

        (findCachedView(AppIds.ViewIds.yearButton) as ZoomFrameLayout).setOnClickListener {
            it.isActivated = true
            (findCachedView(AppIds.ViewIds.monthButton) as ZoomFrameLayout).isActivated = false
            planType = 3
        }

        (findCachedView(AppIds.ViewIds.continueButton) as ZoomFrameLayout).setOnClickListener {
            if (this::payListener.isInitialized) {
                payListener(planType)
            }
        }

    }

    private fun bindPlanText() {
        val planConfig = SubscribeVideoManager.getInstance().getPlanConfig()
        val m = pickSegment(planConfig.getButtonText(), 0, 0)
        val y = pickSegment(planConfig.getButtonText(), 1, 0)
        // With the button text "m,y@y2", these are "m", "y" and "y2"; a year entry without '@'
        // leaves y2 as the empty string.
        val y2 = pickSegment(planConfig.getButtonText(), 1, 1)

        (findCachedView(AppIds.ViewIds.monthFirstLine) as SpecifiedTextView).text = m
        (findCachedView(AppIds.ViewIds.yearFirstLine) as SpecifiedTextView).text = y
        (findCachedView(AppIds.ViewIds.yearSecondLine) as SpecifiedLightTextView).text = y2

        (findCachedView(AppIds.ViewIds.buttonsArrow) as ImageView).visibility = if (planConfig.isShowArrow()) View.VISIBLE else View.GONE
    }

    // Entries are separated by ',' and their parts by '@'; returns "" when absent.
    private fun pickSegment(segments: String, index: Int, part: Int): String {
        return try {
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

        // The fragment can outlive its view, so clearing the cache stops it from handing back
        // views of a destroyed hierarchy once the view is created again.
        clearViewCache()
    }
}
