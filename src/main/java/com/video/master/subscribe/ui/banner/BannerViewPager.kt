/*
 * Shows a swipeable row of subscription banners with dot indicators and a timed message loop. The
 * banner layout list comes from a typed array named by the first styleable attribute, or later
 * from loadBanners. It feeds a SubscribeBannerAdapter on a ViewPager that starts far from position
 * zero. Each scroll reschedules message 0 on AutoPlayHandler, and each page selection lights the
 * dot at position modulo banner count. The host context must be an AppCompatActivity, because its
 * fragment manager backs the adapter.
 */
package com.video.master.subscribe.ui.banner

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.StyleableAttrs
import com.video.master.utils.DensityUtils

class BannerViewPager
constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(
        context,
        attrs,
        defStyleAttr,
    ) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // This default list is kept when no attributes are given or the referenced array is empty.
    // Neither loader ever stores an empty list, so it always has at least one entry.
    private var bannerResIds: ArrayList<Int> = arrayListOf(
        R.layout.subscribe_banner_0_layout,
        R.layout.subscribe_banner_1_layout,
        R.layout.subscribe_banner_2_layout,
    )
    var autoPlay = true

    val delayMillis = 3000L

    @SuppressLint("HandlerLeak")
    private val handler = AutoPlayHandler(this)
    val messageWhat = 0

    init {
        var count = bannerResIds.size

        // Runs before the adapter and indicators are built, so they use the attribute-supplied
        // list.
        loadBannerIds(context, attrs)

        LayoutInflater.from(context).inflate(R.layout.layout_banner_view_pager, this, true)

        val viewPager = findViewById<ViewPager>(ResourceIds.viewPager)
        val fm = (context as AppCompatActivity).supportFragmentManager
        viewPager.adapter = SubscribeBannerAdapter(fm, bannerResIds)
        // Starting at count * 1000 leaves room to swipe backward. With 3 banners the start is
        // 3000, and 3000 % 3 = 0 lights the first dot.
        viewPager.currentItem = getItemCount() * 1000

        setIndicators(getItemCount())

        addPageListener()

        handler.sendEmptyMessageDelayed(messageWhat, delayMillis)
    }

    private fun loadBannerIds(context: Context?, attrs: AttributeSet?) {
        if (context == null || attrs == null) {
            return
        }
        val typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.BannerViewPager_attrs)
        // Index 0 of the styleable array holds the banner array reference, defaulting to
        // R.array.subscribe_banner_ids. Each entry is read as a resource id, giving 0 when it is
        // not one.
        val animRes = typedArray.getResourceId(0, R.array.subscribe_banner_ids)
        val obtainTypedArray = context.resources.obtainTypedArray(animRes)
        if (obtainTypedArray.length() > 0) {
            val resArray = java.util.ArrayList<Int>()
            var count = obtainTypedArray.length()
            for (i in 0 until count) {
                resArray.add(obtainTypedArray.getResourceId(i, 0))
            }
            bannerResIds = resArray
            count = resArray.size
        }
        obtainTypedArray.recycle()
        typedArray.recycle()
    }

    private fun addPageListener() {
        val viewPager = findViewById<ViewPager>(ResourceIds.viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
                // Every scroll callback cancels and requeues the message, so it fires only after
                // 3000 ms without movement.
                handler.removeMessages(messageWhat)
                handler.sendEmptyMessageDelayed(messageWhat, delayMillis)
            }

            override fun onPageSelected(position: Int) {
                val count =
                    findViewById<LinearLayout>(ResourceIds.bannerIndicators).childCount
                if (count > 0) {
                    for (i in 0 until count) {
                        // For example, with 3 banners, position 3004 gives 3004 % 3 = 1, which
                        // lights the second dot and turns off the others.
                        if (i == position % getItemCount()) {
                            val child =
                                findViewById<LinearLayout>(ResourceIds.bannerIndicators).getChildAt(i)
                            (child as BaseIndicator).setState(true)
                        } else {
                            val child =
                                findViewById<LinearLayout>(ResourceIds.bannerIndicators).getChildAt(i)
                            (child as BaseIndicator).setState(false)
                        }
                    }
                }
            }
        })
    }

    private fun getItemCount(): Int {
        return bannerResIds.size
    }

    // Rebuilds the dots from scratch: one 6 dp square per banner, with 5 dp side margins.
    private fun setIndicators(indicatorCount: Int) {
        findViewById<LinearLayout>(ResourceIds.bannerIndicators).removeAllViews()

        if (indicatorCount > 0) {
            repeat(indicatorCount) {
                val view = Indicator(context)
                val lp = LinearLayout.LayoutParams(
                    DensityUtils.dpToPx(context, 6f),
                    DensityUtils.dpToPx(context, 6f),
                )
                lp.setMargins(
                    DensityUtils.dpToPx(context, 5f), 0,
                    DensityUtils.dpToPx(context, 5f), 0,
                )
                view.layoutParams = lp
                findViewById<LinearLayout>(ResourceIds.bannerIndicators).addView(view)
            }
        }

        // Child 0 exists because the banner list is never empty. The first dot is lit to match the
        // starting position, whose remainder is 0.
        val firstIndicator = findViewById<LinearLayout>(ResourceIds.bannerIndicators).getChildAt(0)
        (firstIndicator  as BaseIndicator).setState(true)
    }

    // Replaces the banners from another typed array, then repeats the init setup: a new adapter,
    // position count * 1000, fresh dots and a restarted timer. An empty array keeps the current
    // list. The page listener added in init stays attached and is not added again.
    fun loadBanners(animRes: Int) {
        val obtainTypedArray = context.resources.obtainTypedArray(animRes)
        if (obtainTypedArray.length() > 0) {
            val resArray = java.util.ArrayList<Int>()
            var count = obtainTypedArray.length()
            for (i in 0 until count) {
                resArray.add(obtainTypedArray.getResourceId(i, 0))
            }
            bannerResIds = resArray
            count = resArray.size
        }
        obtainTypedArray.recycle()

        val viewPager = findViewById<ViewPager>(ResourceIds.viewPager)
        val fm = (viewPager.context as AppCompatActivity).supportFragmentManager
        viewPager.adapter = SubscribeBannerAdapter(fm, bannerResIds)
        viewPager.currentItem = getItemCount() * 1000

        setIndicators(getItemCount())

        handler.removeMessages(messageWhat)
        handler.sendEmptyMessageDelayed(messageWhat, delayMillis)
    }
}
