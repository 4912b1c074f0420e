package com.video.master.subscribe.opp

import com.video.master.subscribe.data.SubscribeEntrance

/**
 * 收费实验入口配置
 * */
data class OppInfo @JvmOverloads constructor(
    val subscribeEntrance: SubscribeEntrance,
    val hasVipFunction: Boolean = false
)
