package com.video.master.subscribe.model

import com.video.master.ad.data.RewardItem2

/**
 * 激励视频Holder
 */
class RewardHolder(val reward: RewardItem2)
