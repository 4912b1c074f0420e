/*
 * Shows a ViewPager of subscription banner pages with a row of dot indicators, automatic page
 * switching and switch statistics. The constructor inflates the layout and takes the page order
 * from BannerOrderHelper. It then binds a SubscribeBannerAdapter3 to the host activity's fragment
 * manager and adds one dot per page. Automatic switching runs through SwitchStatsHandler. When the
 * adapter reports that the page at currentPos is ready, the handler is sent a message, and that
 * message moves the pager on and reads autoPlay and mLocation back from this view. Manual drags
 * and automatic switches are uploaded under the same event with different values.
 */
package com.video.master.subscribe.ui.banner

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.statistics.StatisticsTools
import com.video.master.utils.DensityUtils

class BannerViewPager2 : FrameLayout {
    /**
     * Time left on the current page when playback was paused; resumeAutoPlay uses it as the delay.
     */
    private var pageDuration = 0L
    /**
     * Last selected position; the adapter callback only triggers a switch when it reports this
     * page.
     */
    var currentPos = 0
    @SuppressLint("HandlerLeak")
    private val handler: SwitchStatsHandler = SwitchStatsHandler(this)
    var mAdapter: SubscribeBannerAdapter3? = null
    private var selectedIndex = 0
    /**
     * The message `what` used for every send and removeMessages call; it stays 0.
     */
    private var autoPlayMessage = 0
    /**
     * Page order from BannerOrderHelper; its size is the page count used for indicators and
     * wrap-around.
     */
    private var bannerOrder: IntArray = intArrayOf()
    var autoPlay: Boolean = true
    var delayMillis: Int = 6800
    var mLocation: String = "0"

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.layout_banner_view_pager2, this, true)

        // 初始化顺序
        bannerOrder = BannerOrderHelper.getBannerOrder()

        // 创建适配器（绑定 Activity 的 FragmentManager）
        val activity = context as AppCompatActivity
        val fm = activity.supportFragmentManager
        mAdapter = SubscribeBannerAdapter3(fm, bannerOrder)

        // 绑定 Adapter
        val viewPager = findViewById<ViewPager>(ResourceIds.viewPager)
        viewPager.adapter = mAdapter
        viewPager.currentItem = 0

        // 初始化 Indicators
        val count = getItemCount()
        // One dot per entry in bannerOrder, with the first one shown as selected.
        setIndicators(count)

        // 绑定页面变化监听
        setupPageListener()

        // 监听 Adapter 的页面变化，绑定自动播放
        mAdapter?.setPageListener { position, page ->
            if (page == currentPos) {
                handler.sendEmptyMessage(autoPlayMessage)
            }
        }
    }

    private fun setupPageListener() {
        val viewPager = findViewById<ViewPager>(ResourceIds.viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // The dot lit is position modulo the page count; for example, with 3 pages, position 4
            // lights dot 1. When the position changes, a pending switch message is removed, so a
            // message meant for the old page cannot move the pager past the new one.
            override fun onPageSelected(position: Int) {
                selectedIndex = position
                val count = findViewById<LinearLayout>(ResourceIds.bannerIndicators).childCount
                if (count > 0) {
                    var i = 0
                    do {
                        val index = i + 1
                        if (i == position % getItemCount()) {
                            (findViewById<LinearLayout>(ResourceIds.bannerIndicators).getChildAt(i) as BaseIndicator).setState(true)
                        } else {
                            (findViewById<LinearLayout>(ResourceIds.bannerIndicators).getChildAt(i) as BaseIndicator).setState(false)
                        }
                        // This check sits inside the loop, but it can only change anything on the
                        // first pass.
                        if (currentPos != position) {
                            currentPos = position
                            handler.removeMessages(autoPlayMessage)
                        }
                        i = index
                    } while (i < count)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Dragging means a switch made by the user, recorded as "2".
                // SwitchStatsHandler reports automatic switches as "1".
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    StatisticsTools.uploadEventPair("c000_sub_switch_gif", "2", mLocation)
                }
            }
        })
    }

    internal fun getItemCount(): Int {
        return bannerOrder.size
    }

    /**
     * Each dot is 6dp square with 5dp margins on both sides, so 3 dots take 3 × 16 = 48dp of
     * width.
     */
    private fun setIndicators(count: Int) {
        findViewById<LinearLayout>(ResourceIds.bannerIndicators).removeAllViews()
        if (count > 0) {
            var i = 0
            do {
                val indicatorView: View = Indicator2(context)
                val params = LinearLayout.LayoutParams(
                    DensityUtils.dp2px(context, 6.0f),
                    DensityUtils.dp2px(context, 6.0f)
                )
                params.setMargins(
                    DensityUtils.dp2px(context, 5.0f), 0,
                    DensityUtils.dp2px(context, 5.0f), 0
                )
                indicatorView.layoutParams = params
                findViewById<LinearLayout>(ResourceIds.bannerIndicators).addView(indicatorView)
                i++
            } while (i < count)
        }
        (findViewById<LinearLayout>(ResourceIds.bannerIndicators).getChildAt(0) as BaseIndicator).setState(true)
    }

    /**
     * Clearing autoPlay makes SwitchStatsHandler ignore messages that are already queued. The
     * remaining time is duration minus delay; for example, 6000 − 2500 gives 3500 ms. With no
     * adapter, both values are 0. If the adapter throws, pageDuration keeps its earlier value.
     */
    fun pauseAutoPlay() {
        autoPlay = false
        try {
            // 记录当前页剩余时长，恢复播放时据此延迟
            val delay = mAdapter?.getPageDelay(selectedIndex) ?: 0L
            val duration = mAdapter?.getPageDuration(selectedIndex) ?: 0L
            pageDuration = duration - delay
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only acts when playback is paused. A queued message is removed first, so resuming cannot
     * switch twice. A remaining time of zero or less becomes 1000 ms.
     */
    fun resumeAutoPlay() {
        if (!autoPlay) {
            autoPlay = true
            handler.removeMessages(autoPlayMessage)
            if (pageDuration <= 0) pageDuration = 1000L
            handler.sendEmptyMessageDelayed(autoPlayMessage, pageDuration)
        }
    }

    fun setLocation(location: String) {
        mLocation = location
    }
}
