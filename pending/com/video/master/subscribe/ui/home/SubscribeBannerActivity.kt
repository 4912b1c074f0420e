/*
 * Builds a subscription banner screen from the cfgBean plan texts and turns taps into purchase or
 * close actions. bindTexts inflates the layout through data binding and fills the plan titles,
 * prices, trial text and cancel note. bindViews then sets fonts and HTML-styled copy on that
 * layout and attaches the button listeners. Because bindTexts is the only step that sets the
 * content view, it has to run before bindViews.
 */
package com.video.master.subscribe.ui.home

import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.databinding.ActivitySubscribeBannerLayoutBinding
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.subscribe.SubscribeReporter
import com.video.master.subscribe.ui.SubscribeActivity

class SubscribeBannerActivity : SubscribeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: until bindTexts calls setContentView, every findViewById in bindViews
        // returns null and the casts there would throw.
        bindTexts()
        bindViews()
        initButtons()
    }

    private fun bindTexts() {
        // DataBindingUtil.setContentView both inflates the layout as the activity content and
        // returns its binding, which is cast to the generated class for this layout.
        val binding = DataBindingUtil.setContentView<ViewDataBinding>(
            this,
            R.layout.activity_subscribe_banner_layout
        ) as ActivitySubscribeBannerLayoutBinding
        binding.yearlyTitle.text = cfgBean.getYearlyTitle()
        binding.yearlyPriceText.text = cfgBean.getYearlyPrice()
        binding.monthlyTitle.text = cfgBean.getMonthlyTitle()
        binding.monthlyPriceText.text = cfgBean.getMonthlyPrice()
        // The cancel description is looked up by id rather than through the binding; bindViews
        // later changes its typeface too.
        binding.tryText.text = cfgBean.getTryText()
        (findViewById<View>(ResourceIds.ref_cancelDescription) as TextView).text =
            cfgBean.getCancelDescription()
    }

    private fun bindViews() {
        val app = getAssets()
        val resources = resources
        // The font file path comes from a string resource; Typeface.createFromAsset throws if no
        // asset exists at that path.
        val light = Typeface.createFromAsset(app, resources.getString(R.string.font_current_style_light))
        (findViewById<View>(ResourceIds.subscribeDescription) as SpecifiedLightTextView).typeface =
            light
        val yearlyPrice = findViewById<View>(ResourceIds.yearlyPrice) as TextView
        yearlyPrice.typeface = light
        val monthlyPrice = findViewById<View>(ResourceIds.monthlyPrice) as TextView
        monthlyPrice.typeface = light
        val tryNowFreeTrial = findViewById<View>(ResourceIds.tryNowFreeTrial) as TextView
        tryNowFreeTrial.typeface = light
        val cancelDesc = findViewById<View>(ResourceIds.ref_cancelDescription) as TextView
        cancelDesc.typeface = light
        val subscribeTitle = findViewById<View>(ResourceIds.subscribeTitle) as SpecifiedBoldTextView
        // Html.fromHtml turns markup in the string resource into styled text, so the title and
        // description can carry bold or coloured spans.
        subscribeTitle.text = Html.fromHtml(getString(R.string.subscribe_title))
        val subscribeDescription =
            findViewById<View>(ResourceIds.subscribeDescription) as SpecifiedLightTextView
        subscribeDescription.text = Html.fromHtml(getString(R.string.subscribe_description_15))
        // The three purchase buttons pass fixed codes to payByUser: 1 for the yearly button, 2 for
        // the month button, 3 for the try button.
        findViewById<View>(ResourceIds.ref_buttonYearly)
            .setOnClickListener { v: View? ->
                payByUser(1)
            }
        findViewById<View>(ResourceIds.ref_buttonMonth)
            .setOnClickListener { v: View? ->
                payByUser(2)
            }
        findViewById<View>(ResourceIds.ref_buttonTry)
            .setOnClickListener { v: View? ->
                payByUser(3)
            }
        val buttonClose = findViewById<View>(ResourceIds.buttonClose) as TextView
        buttonClose.setBackgroundResource(getCloseIconRes())
        // The whole close layout is the tap target, not only the icon; it reports a close with 1,
        // the plan and the entrance type, then exits the same way onClose does in the other
        // subscribe activities.
        findViewById<View>(ResourceIds.closeLayout)
            .setOnClickListener { v: View? ->
                SubscribeReporter.reportSubClose(
                    1,
                    getCfgBean().plan,
                    getEntrance().type
                )
                handleExit(true)
            }
        findViewById<View>(ResourceIds.assumeSuccess)
            .setOnClickListener { v: View? -> }
    }
}
