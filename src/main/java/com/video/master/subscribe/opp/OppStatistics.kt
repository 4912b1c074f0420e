/*
 * Uploads analytics events. Each method builds a StatisticsEvent under a fixed event name, fills
 * in entrance and tab where it takes them, and passes it to StatisticsTools.upload. @JvmStatic
 * lets Java callers use these as static methods on OppStatistics.
 */
package com.video.master.subscribe.opp

import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.bean.StatisticsEvent

object OppStatistics {

    @JvmStatic
    fun reportEditSavePop() {
        val subEvent = StatisticsEvent("c000_edit_save_pop")
        StatisticsTools.upload(subEvent)
    }

    @JvmStatic
    fun reportSaveShow(entrance: String, tab: String) {
        val subEvent = StatisticsEvent("f000_sub_save_show")
        subEvent.entrance = entrance
        subEvent.tab = tab
        StatisticsTools.upload(subEvent)
    }

    /**
     * Carries only a tab, unlike the show, video and back reports, which also set entrance.
     */
    @JvmStatic
    fun reportSaveClick(tab: String) {
        val subEvent = StatisticsEvent("c000_sub_save_cli")
        subEvent.tab = tab
        StatisticsTools.upload(subEvent)
    }

    @JvmStatic
    fun reportSaveVideo(entrance: String, tab: String) {
        val subEvent = StatisticsEvent("c000_sub_save_video")
        subEvent.entrance = entrance
        subEvent.tab = tab
        StatisticsTools.upload(subEvent)
    }

    @JvmStatic
    fun reportSaveBack(entrance: String, tab: String) {
        val subEvent = StatisticsEvent("c000_sub_save_back")
        subEvent.entrance = entrance
        subEvent.tab = tab
        StatisticsTools.upload(subEvent)
    }
}
