/*
 * On each message, while pager.autoPlay is true, moves the pager's ViewPager forward by one item
 * and posts the same message again after pager.delayMillis. Setting autoPlay to false ends the
 * loop.
 */
package com.video.master.subscribe.ui.banner

import android.os.Handler
import android.os.Message
import androidx.viewpager.widget.ViewPager
import com.video.master.ResourceIds

class AutoPlayHandler(private val pager: BannerViewPager) : Handler() {
    override fun handleMessage(msg: Message) {
        if (pager.autoPlay) {
            pager.findViewById<ViewPager>(ResourceIds.viewPager).currentItem =
                pager.findViewById<ViewPager>(ResourceIds.viewPager).currentItem + 1
            sendEmptyMessageDelayed(pager.messageWhat, pager.delayMillis.toLong())
        }
    }
}
