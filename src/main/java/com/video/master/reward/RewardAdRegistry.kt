/*
 * Declares the reward items that unlock watermark removal, each a RewardItem2 whose unlock key
 * equals its reward type string. All items share the single UNLOCK_TYPE value. These reward type
 * strings also appear in RewardAdStat's type mapping, where all four report the same type id "3".
 */
package com.video.master.reward

import com.video.master.ad.data.RewardItem2
import com.video.master.ad.data.RewardUnlockType

/**
 * 激励项目注册表
 */
object RewardAdRegistry {
    /**
     * Shared by all four items, so changing it changes the unlock type of every item at once.
     */
    val UNLOCK_TYPE: RewardUnlockType = RewardUnlockType.UNLOCK_ONLY_ONCE

    // 去除编辑类资源水印
    @JvmField
    val EDIT_WATERMARK_AD: RewardItem2 = object : RewardItem2 {
        // Because the unlock key is the reward type, two items with the same type string would
        // share one unlock key.
        override fun convertUnlockKey(): String = getRewardType()
        override fun getUnlockType(): RewardUnlockType = UNLOCK_TYPE
        override fun getRewardType(): String = "edit_watermark"
    }

    // 功能模板去水印
    @JvmField
    val FUNNY_TEMPLATE_WATERMARK_AD: RewardItem2 = object : RewardItem2 {
        override fun convertUnlockKey(): String = getRewardType()
        override fun getUnlockType(): RewardUnlockType = UNLOCK_TYPE
        override fun getRewardType(): String = "funny_template_watermark"
    }

    // 功能 face joke 去水印
    @JvmField
    val FUNNY_FACE_JOKE_WATERMARK_AD: RewardItem2 = object : RewardItem2 {
        override fun convertUnlockKey(): String = getRewardType()
        override fun getUnlockType(): RewardUnlockType = UNLOCK_TYPE
        override fun getRewardType(): String = "funny_face_joke_watermark"
    }

    // 功能魔法视频去水印
    @JvmField
    val FUNNY_MAGIC_VIDEO_WATERMARK_AD: RewardItem2 = object : RewardItem2 {
        override fun convertUnlockKey(): String = getRewardType()
        override fun getUnlockType(): RewardUnlockType = UNLOCK_TYPE
        override fun getRewardType(): String = "funny_magic_video_watermark"
    }
}
