/*
 * Uploads reward-ad statistics events through StatisticsTools. Each event is built from an op code
 * plus three fields derived from the ad position: the ad source id, a reward type id and an
 * entrance code. The public report methods differ only in their op code, and all of them go
 * through reportEvent. The reward type is read from GlobalRewardInnerAdManager.pendingReward, so
 * it reflects whichever reward is pending when the report is made.
 */
package com.video.master.reward

import com.video.adsdk.config.AdPosition
import com.video.master.application.getAdSourceId
import com.video.master.function.edit.GlobalRewardInnerAdManager
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.bean.StatisticsEvent
import com.video.master.utils.LogUtils2
import com.video.master.utils.log.DebugLog

/** 广告激励事件上报工具类 */
object RewardAdStat {

    fun reportMotivateSubClick(adPosition: Int) {
        reportEvent("c000_ads_motivate_subclick", adPosition)
    }

    // 激励视频点击
    fun reportMotivateVideoClick(adPosition: Int) {
        reportEvent("c000_ads_motivate_videoclick", adPosition)
    }

    // 激励视频关闭
    fun reportMotivateClose(adPosition: Int) {
        reportEvent("c000_ads_motivate_close", adPosition)
    }

    // 激励视频失败
    fun reportMotivateFail(adPosition: Int) {
        reportEvent("u000_ads_motivate_fail", adPosition)
    }

    // 激励视频完成
    fun reportMotivateFinish(adPosition: Int) {
        reportEvent("t000_ads_motivate_finish", adPosition)
    }

    /**
     * A type with no mapping leaves event.type null. The debug line fires only for the invited op
     * code when DebugLog is on, and it recomputes the three values rather than reading them back
     * from the event.
     */
    fun reportEvent(opCode: String, adPosition: Int) {
        val event = StatisticsEvent(opCode)
        //广告id
        event.position = getAdSourceId(adPosition)
        //激励类型
        event.type = getRewardTypeId(adPosition)
        //激励入口
        event.entrance = getEntranceCode(adPosition)
        StatisticsTools.upload(event)
        if (opCode == "f000_ads_motivate_invited" && DebugLog.enabled) {
            LogUtils2.debug("RewardAdStatUtil",
                """激励展示统计, 虚拟id=${getAdSourceId(adPosition)}, 激励类型=${getRewardTypeId(adPosition)}, 入口:${getEntranceCode(adPosition)}""")
        }
    }

    fun reportMotivateInvited(adPosition: Int) {
        reportEvent("f000_ads_motivate_invited", adPosition)
    }

    // 激励入口
    private fun getEntranceCode(adPosition: Int): String {
        // Position 1008 is reported as entrance "2"; every other id is reported as "1".
        return if (adPosition == AdPosition.REWARD_OPP_SAVE) "2" else "1"
    }

    /**
     * Example: with a pending reward of "funny_template_watermark" at any position other than
     * REWARD_OPP_SAVE, this returns "3", the same as the other watermark types; an unlisted type
     * gives null.
     */
    private fun getRewardTypeId(adPosition: Int): String? {
        // 广告位 1008 不上报激励类型
        if (adPosition == AdPosition.REWARD_OPP_SAVE) {
            return null
        }

        // Returns null when no reward is pending, so the event then carries no type.
        val reward = GlobalRewardInnerAdManager.pendingReward
                ?: return null
        return when (reward.getRewardType()) {
            "edit_adjust" -> "4"
            "edit_art_filter","edit_common_filter" -> "8"
            "edit_glitch" -> "2"
            "edit_magic_pen" -> "6"
            "edit_one_key_theme" -> "1"
            "edit_save_high_res" -> "5"
            "edit_speed" -> "12"
            "edit_sticker" -> "10"
            "edit_watermark" -> "3"
            "funny_face_joke" -> "9"
            "funny_face_joke_watermark" -> "3"
            "funny_magic_video_watermark" -> "3"
            "funny_template" -> "11"
            "funny_template_watermark" -> "3"
            "super_power" -> "7"
            else -> null
        }
    }
}
