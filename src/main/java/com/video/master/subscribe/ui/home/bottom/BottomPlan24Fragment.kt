/*
 * Subscription bottom panel built on BottomPlan11Fragment that adds underlined privacy, service
 * and unsubscribe links, a continue button and a charging detail line. It picks a large or normal
 * layout by screen size, lets the base class set up the view first, then wires the links to the
 * browser and fills the detail from the inherited view model's style config. onPlanSelected keeps
 * the detail text in step with the chosen plan.
 */
package com.video.master.subscribe.ui.home.bottom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.utils.BrowserUtils
import com.video.master.utils.DensityUtils

open class BottomPlan24Fragment : BottomPlan11Fragment() {

  private var privacyView: TextView? = null
  private var serviceView: TextView? = null
  private var unsubscribeView: TextView? = null
  private var detailView: TextView? = null
  private var descriptionView: TextView? = null
  private var descriptionLayout: ConstraintLayout? = null

  open override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Both layouts must provide the ids looked up in onViewCreated; the link views tolerate a
    // missing id through safe calls, but the continue button does not.
    return if (DensityUtils.isLargeScreen(context)) {
      inflater.inflate(R.layout.subscribe_bottom_plan_24_big_fragment, container, false)
    } else {
      inflater.inflate(R.layout.subscribe_bottom_plan_24_normal_fragment, container, false)
    }
  }

  open override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Runs the base setup before any of the lookups below.
    super.onViewCreated(view, savedInstanceState)
    privacyView = view.findViewById(R.id.tv_privacy)
    serviceView = view.findViewById(R.id.tv_service)
    unsubscribeView = view.findViewById(R.id.tv_unsubscribe)
    privacyView?.paint?.isUnderlineText = true
    serviceView?.paint?.isUnderlineText = true
    detailView = view.findViewById(R.id.tv_sub_detail)
    descriptionView = view.findViewById(R.id.subscribeDescription)
    descriptionView?.visibility = View.VISIBLE
    descriptionLayout = view.findViewById(R.id.cl_des)
    // INVISIBLE hides the block but keeps its space in the layout, unlike GONE.
    descriptionLayout?.visibility = View.INVISIBLE
    unsubscribeView?.paint?.isUnderlineText = true
    privacyView?.setOnClickListener {
      onPrivacyClick(it)
    }
    serviceView?.setOnClickListener {
      onServiceClick(it)
    }
    unsubscribeView?.setOnClickListener {
      onUnsubscribeClick(it)
    }
    detailView?.text = viewModel.getStyleConfig().chargingPart2
    view.findViewById<TextView>(R.id.tv_sub_detail).visibility = View.VISIBLE
    // The !! throws if the layout has no continue view.
    this.view?.findViewById<TextView>(ResourceIds.continueView)!!.setOnClickListener { onContinueClick(it) }
  }

  private fun onPrivacyClick(view: View) {
    BrowserUtils.openUrl(context, getString(R.string.privacy_user_polity_url))
  }

  private fun onServiceClick(view: View) {
    BrowserUtils.openUrl(context, "http://cdn.example/soft/file/term/statement.html")
  }

  private fun onUnsubscribeClick(view: View) {
    BrowserUtils.openUrl(context, "https://support.google.com/googleplay/answer/7018481?hl=en&co=GENIE.Platform%3DAndroid")
  }

  private fun onContinueClick(view: View) {
    // Reports the inherited planType to the host; when listener is null nothing happens.
    listener?.onPageSelected(planType)
  }

  /**
   * Maps the plan index to its charging text: 1 gives chargingPart0, 0 and 3 give chargingPart2,
   * and any other index, such as 2, clears the detail to an empty string.
   */
  override fun onPlanSelected(planIndex: Int) {
    val subscribeConfig = viewModel.getStyleConfig()
    val detail = when (planIndex) {
      1 -> {
        subscribeConfig.chargingPart0
      }
      0, 3 -> {
        subscribeConfig.chargingPart2
      }
      else -> {
        ""
      }
    }
    detailView?.text = detail
  }
}
