/*
 * Same subscription bottom panel as the plan-24 variant, sharing its layouts, links and continue
 * button, but the charging detail line ends with a clickable link to an external help page.
 * setDescriptionWithLink rebuilds the whole detail text on every call, so the first fill in
 * onViewCreated and each later onPlanSelected replace the text rather than stacking links. The
 * plan index picks which charging part comes before the link.
 */
package com.video.master.subscribe.ui.home.bottom

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.utils.BrowserUtils
import com.video.master.utils.DensityUtils

open class BottomPlan25Fragment : BottomPlan11Fragment() {

  private var privacyView: TextView? = null
  private var serviceView: TextView? = null
  private var unsubscribeView: TextView? = null
  private var detailView: TextView? = null
  private var descriptionView: TextView? = null
  private var descriptionLayout: ConstraintLayout? = null

  open override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return if (DensityUtils.isLargeScreen(context)) {
      inflater.inflate(R.layout.subscribe_bottom_plan_24_big_fragment, container, false)
    } else {
      inflater.inflate(R.layout.subscribe_bottom_plan_24_normal_fragment, container, false)
    }
  }

  open override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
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
    // The initial detail uses chargingPart2, the same text onPlanSelected gives for plans 0 and 3.
    setDescriptionWithLink(viewModel.getStyleConfig().chargingPart2)
    view.findViewById<TextView>(R.id.tv_sub_detail).visibility = View.VISIBLE
    this.view?.findViewById<TextView>(ResourceIds.continueView)!!.setOnClickListener { onContinueClick(it) }
  }

  /**
   * Builds desc, then the link_25 string as one clickable span, then a trailing space; a null or
   * empty desc leaves only the link and the space. For example, planIndex 1 yields chargingPart0
   * followed by the link and a space.
   */
  private fun setDescriptionWithLink(desc: String?) {
    // Shows the description followed by a clickable link
    val content = resources.getString(R.string.link_25)
    val spannableString = SpannableString(content)
    val clickableSpan = object : ClickableSpan() {
      override fun onClick(widget: View) {
        (widget as? TextView)?.highlightColor = Color.TRANSPARENT
        BrowserUtils.openUrl(context, "https://support.google.com/googleplay/answer/2476088?co=GENIE.Platform%3DAndroid&hl=en")
      }

      override fun updateDrawState(ds: TextPaint) {
        // super applies the default link styling; the color and underline set next override it.
        super.updateDrawState(ds)
        ds.color = Color.parseColor("#FF30343D")
        ds.isUnderlineText = true
      }
    }
    // The span covers the whole link text; INCLUSIVE_EXCLUSIVE means text inserted at its start
    // would join the span, but text added after it, like the trailing space, does not.
    spannableString.setSpan(clickableSpan, 0, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    // Setting text first discards any earlier description and link, so repeated calls never
    // duplicate the link.
    detailView?.text = desc
    detailView?.append(spannableString)
    detailView?.append(" ")
    // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
    detailView?.movementMethod = LinkMovementMethod.getInstance()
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
    // Indexes other than 0, 1 and 3 pass an empty string, so only the link and the trailing space
    // remain.
    setDescriptionWithLink(detail)
  }
}
