/*
 * Shows a full-screen promo page with a glitch preview section and one of two fragments, chosen by
 * the buy-channel type. onCreate fills in the glitch views, adds the fragment, marks a preference
 * flag, sets result code 175 and uploads a show event. For non-channel users, a scroll listener
 * tracks whether the fragment container is on screen and calls vipIntroListener only when that
 * changes. onFirstResume sets the page texts and has the fragment refresh its title. onDestroy
 * reports the close and how long the page was open, tagged with the purchase state.
 */
package com.video.master.function.advance.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.library.gppay.PayFacade
import com.library.gppay.bean.PurchaseState
import com.video.master.ResourceIds
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.base.activity.BaseActivity
import com.video.master.buychannel.BuyChannelInfo
import com.video.master.function.advance.fragment.AdvanceDefaultFragment
import com.video.master.function.advance.fragment.AdvanceFbFragment
import com.video.master.function.comingsoon.ComingSoonStats
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.function.guide.VipIntroduce
import com.video.master.function.guide.vip_guide.GlitchIntroFragment
import com.video.master.function.guide.vip_guide.VipItemBean
import com.video.master.function.guide.vip_guide.VipItemBeanManager
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.bean.StatisticsEvent
import com.video.master.subscribe.PayManager
import com.video.master.utils.time.TimeFormat
import com.video.master.wowhttp.WowListDataLoader

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class FunctionAdvanceActivity : BaseActivity() {

    companion object {
        /**
         * A context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK, which Android needs to
         * start an activity from such a context; userFrom goes under "user_from", where trackShow
         * reads it back.
         */
        fun createIntent(context: Context, userFrom: Int): Intent {
            val intent = Intent(context, FunctionAdvanceActivity::class.java)
            when (context) {
                !is Activity ->
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("user_from", userFrom)
            return intent
        }
    }

    /**
     * Set from outside through setVipIntroListener and called only by the scroll listener in the
     * default-channel branch; while it is null, visibility changes are dropped.
     */
    private var vipIntroListener: VipIntroduce.VisibilityListener? = null
    private lateinit var fragmentManager: FragmentManager
    private var advanceFbFragment: AdvanceFbFragment? = null
    private var advanceDefaultFragment: AdvanceDefaultFragment? = null
    /**
     * Used as Glide's context inside the anonymous loader callback, where this refers to the
     * callback and not to the activity.
     */
    private val activity = this
    /**
     * Taken when the activity is constructed; onDestroy subtracts it from the current time to get
     * the milliseconds the page was open.
     */
    private val startTime = System.currentTimeMillis()

    fun setVipIntroListener(listener: VipIntroduce.VisibilityListener) {
        vipIntroListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_function_advance)
        overridePendingTransition(R.anim.video_select_enter, R.anim.empty_anim)

        // Both calls use findViewById, so they must come after setContentView.
        initGlitchViews()
        initFragment()

        // Records that the page has been opened at least once; nothing here sets the flag back to
        // false.
        if (!AppCore.getInstance().getPrefs().getBoolean("key_is_function_advance", false))
        {
            AppCore.getInstance().getPrefs().putBoolean("key_is_function_advance", true)
        }

        // Set before any user action, so every way of finishing returns result 175 to a caller
        // that used startActivityForResult.
        setResult(175)

        trackShow()
    }

    override fun onDestroy() {
        super.onDestroy()
        ComingSoonStats.reportClosed()
        // "1" means purchased and "2" means not purchased; if PayManager reports neither, the
        // string stays empty and no show time is sent.
        var isPurchase = ""
        if (PayManager.isPurchased()) {
            isPurchase = "1"
        } else if (PayManager.isNotPurchased()) {
            isPurchase = "2"
        }
        if (!TextUtils.isEmpty(isPurchase)) {
            ComingSoonStats.reportShowTime((System.currentTimeMillis() - startTime).toString(), isPurchase)
        }
    }

    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, R.anim.video_select_exit)
    }

    private fun initFragment() {
        fragmentManager = supportFragmentManager
        // Channel types 1, 2 and 3 get AdvanceFbFragment; every other value gets
        // AdvanceDefaultFragment plus visibility tracking. commitAllowingStateLoss does not throw
        // if the state has already been saved.
        when (BuyChannelInfo.getInstance().getChannelType()) {
            1,
            2,
            3 -> {
                advanceFbFragment = AdvanceFbFragment()
                fragmentManager.beginTransaction().add(R.id.advance_page_frag, advanceFbFragment!!).commitAllowingStateLoss()
            }

            else -> {
                advanceDefaultFragment = AdvanceDefaultFragment()
                fragmentManager.beginTransaction().add(R.id.advance_page_frag, advanceDefaultFragment!!).commitAllowingStateLoss()
                // A one-element array lets the lambda change a flag that lasts across scroll
                // callbacks; it starts as true, so a callback while the container is visible sends
                // nothing, and the first onHidden comes when it scrolls out.
                val visibleFlag = booleanArrayOf(true)
                val fragmentView = findViewById<FrameLayout>(R.id.advance_page_frag)

                findViewById<ScrollView>(ResourceIds.scrollView).viewTreeObserver.addOnScrollChangedListener { onScrollVisibilityChanged(fragmentView, visibleFlag) }
            }

        }

    }

    /**
     * Compares the container's hit rect with the scroll view's drawing rect, which follows the
     * scroll offset. For example, at scrollY 800 with a height of 1000 the drawing rect spans 800
     * to 1800, and a container whose top is 1900 fails the test, so onHidden fires once.
     */
    private fun onScrollVisibilityChanged(fragmentView: FrameLayout, visibleFlag: BooleanArray) {
        val fragViewRect = Rect()
        fragmentView.getHitRect(fragViewRect)

        val scrollRect = Rect()
        findViewById<ScrollView>(ResourceIds.scrollView).getDrawingRect(scrollRect)
        if (Rect.intersects(scrollRect, fragViewRect)) {
            if (!visibleFlag[0]) {
                visibleFlag[0] = true
                vipIntroListener?.onVisible()
            }
        } else {
            if (visibleFlag[0]) {
                visibleFlag[0] = false
                vipIntroListener?.onHidden()
            }

        }
    }

    private fun initGlitchViews() {
        // The glitch section is filled in only while TimeFormat.hasPassedDays(1) is false;
        // otherwise the whole glitch layout is set to GONE.
        if (!TimeFormat.hasPassedDays(1)) {
            val vhsDrawable = GifDrawable(resources, R.drawable.glitch_vhs)
            val crtDrawable = GifDrawable(resources, R.drawable.glitch_crt1)
            val cgaDrawable = GifDrawable(resources, R.drawable.glitch_cga)

            findViewById<GifImageView>(ResourceIds.advanceGlitchVHS).setImageDrawable(vhsDrawable)
            findViewById<GifImageView>(ResourceIds.advanceGlitchCRT).setImageDrawable(crtDrawable)
            findViewById<GifImageView>(ResourceIds.advanceGlitchCGA).setImageDrawable(cgaDrawable)

            VipItemBeanManager.instance.loadVipItems(false, object : WowListDataLoader.ResourceListCallback<VipItemBean> {

                override fun onSuccess(loaded: Boolean, data: List<VipItemBean>?) {
                    // The load can finish after the activity is destroyed, and Glide.with refuses
                    // a destroyed activity, so the callback returns early.
                    if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                        return
                    }
                    data?.forEach { vipItemBean ->
                        if (vipItemBean.name == GlitchIntroFragment.getGlitchType()) {
                            for (path in vipItemBean.paths) {
                                Glide.with(activity).load(path)
                                        .apply(RequestOptions().placeholder(R.drawable.vip_img_holder).diskCacheStrategy(DiskCacheStrategy.DATA).fitCenter())
                                        .into(findViewById<GifImageView>(ResourceIds.advanceGlitchOriginal))
                            }
                        }
                    }
                }

                // Failure is ignored, and the original-glitch view keeps whatever it already
                // showed.
                override fun onFailure() {

                }
            })
        } else {
            findViewById<ConstraintLayout>(ResourceIds.glitchLayout).visibility = View.GONE
        }

        // Set in both date branches; it uses the same exit animation as onBackPressed.
        findViewById<ImageView>(ResourceIds.advanceback).setOnClickListener {
            finish();
            overridePendingTransition(0, R.anim.video_select_exit)
        }
    }

    private fun trackShow() {
        // If the intent has no extras this is null and is sent as the text "null"; if the extras
        // lack the key, getInt gives 0.
        val userFrom = intent.extras?.getInt("user_from")
        val event = StatisticsEvent("f000_coming_show").apply {
            this.userFrom = "$userFrom"
            // Uses the same "1"/"2" codes as onDestroy, but here any state other than Purchased
            // counts as "2".
            purchaseState = if (PayFacade.getPurchaseQuery().purchaseState == PurchaseState.Purchased) {
                "1"
            } else {
                "2"
            }
        }
        StatisticsTools.upload(event)
    }

    override fun onFirstResume() {
        super.onFirstResume()

        findViewById<SpecifiedBoldTextView>(ResourceIds.advanceHeadTitle).text = resources.getString(R.string.home_new_title)
        // Auto-size from 2 to 50 sp in steps of 2.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<SpecifiedBoldTextView>(ResourceIds.advanceHeadTitle), 2, 50, 2, TypedValue.COMPLEX_UNIT_SP)
        findViewById<SpecifiedLightTextView>(ResourceIds.advanceHeadTitle2).text = resources.getString(R.string.function_advance_title2)

        findViewById<SpecifiedBoldTextView>(ResourceIds.advanceGlitchTitle).text = resources.getString(R.string.function_advance_coming_tomor)
        findViewById<SpecifiedLightTextView>(ResourceIds.advanceGlitchTitle2).text = resources.getString(R.string.function_advance_retro_glitch)
        findViewById<SpecifiedLightTextView>(ResourceIds.advanceGlitchContent).text = resources.getString(R.string.function_advance_concont)

        // Only the fragment made in initFragment is non-null, so exactly one of these two calls
        // runs.
        advanceFbFragment?.updateTitleText()
        advanceDefaultFragment?.updateTitleText()
    }
}
