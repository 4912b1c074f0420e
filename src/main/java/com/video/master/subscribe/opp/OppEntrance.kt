/*
 * Names the path through which a premium function was granted, each with an integer type code.
 */
package com.video.master.subscribe.opp

enum class OppEntrance(val type: Int) {
    DIRECT(0),

    SUBSCRIBE(1),

    BEFORE_SAVE(2),

    /**
     * 广告入口，看广告移除水印
     * */
    UNLOCK_WITH_AD(3),

    /**
     * 今日免费
     * */
    UNLOCK_TODAY(4),

    /**
     * 视频模板一键应用，广告获取预览
     * */
    THEME_REWARD_PREVIEW(5)
}
