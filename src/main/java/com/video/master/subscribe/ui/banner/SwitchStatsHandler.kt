/*
 * While pager.autoPlay is true, each message moves BannerViewPager2's ViewPager to the next page,
 * wrapping after the last one (with 3 pages, item 2 goes to 0). It then uploads an automatic
 * switch event "1" with the pager's location. It does not post itself again.
 */
package com.video.master.subscribe.ui.banner

import android.os.Handler
import android.os.Message
import androidx.viewpager.widget.ViewPager
import com.video.master.ResourceIds
import com.video.master.statistics.StatisticsTools

class SwitchStatsHandler(private val pager: BannerViewPager2) : Handler() {
    override fun handleMessage(msg: Message) {
        if (pager.autoPlay) {
            val position =
                (pager.findViewById<ViewPager>(ResourceIds.viewPager).currentItem + 1) % pager.getItemCount()
            pager.findViewById<ViewPager>(ResourceIds.viewPager).currentItem = position
            StatisticsTools.uploadEventPair("c000_sub_switch_gif", "1", pager.mLocation)
        }
    }
}
