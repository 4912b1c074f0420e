package com.video.adsdk.config

import androidx.annotation.Keep
import app.ads.request.AdConfigField

/**
 * 广告位类型配置
 */
@Keep
object AdPosition {

    /**
     *  测试广告位
     */
    @AdConfigField(AdIdConfig.ID_9429, "测试")
    const val TEST_AD_POSITION = 1000

    /**
     * 首次冷开屏
     */
    @AdConfigField(AdIdConfig.ID_9429, "首次开屏")
    const val SPLASH_FIRST_COLD = 1001

    /**
     * 非首次冷开屏
     */
    @AdConfigField(AdIdConfig.ID_9431, "非首次冷开屏")
    const val SPLASH_OTHER_COLD = 1002

    /**
     * 非首次热开屏
     */
    @AdConfigField(AdIdConfig.ID_9433, "非首次热开屏")
    const val SPLASH_OTHER_HOT = 1003

    /**
     * 关闭挽留页插屏广告
     */
    @AdConfigField(AdIdConfig.ID_9435, "关闭挽留页插屏")
    const val RETAIN_CLOSE = 1004

    /**
     * 选择相册页返回插屏广告
     */
    @AdConfigField(AdIdConfig.ID_9437, "选择相册页返回插屏")
    const val ALBUM_RETURN = 1005

    /**
     * 内部激励广告
     */
    @AdConfigField(AdIdConfig.ID_9439, "激励广告-内部")
    const val REWARD_INNER = 1006

    /**
     * 一日解锁激励广告
     */
    @AdConfigField(AdIdConfig.ID_10159, "一日解锁激励广告")
    const val REWARD_DAILY = 1007

    /**
     * 统一订阅页引导激励广告
     */
    @AdConfigField(AdIdConfig.ID_9453, "激励广告-统一订阅页引导")
    const val REWARD_OPP_SAVE = 1008
    /**
     *  相册页Banner
     */
    @AdConfigField(AdIdConfig.ID_10155, "相册页Banner")
    const val ALBUM_BANNER = 1009
    /**
     *  一日解锁插屏广告
     */
    @AdConfigField(AdIdConfig.ID_10217, "一日解锁插屏广告")
    const val UNLOCK_INTERSTITIAL = 1010
    /**
     *  前置解锁-激励
     */
    @AdConfigField(AdIdConfig.ID_11595, "前置解锁-激励")
    const val FRONT_UNLOCK_REWARD = 1011
    /**
     *  前置解锁-插屏
     */
    @AdConfigField(AdIdConfig.ID_11593, "前置解锁-插屏")
    const val FRONT_UNLOCK_INTERSTITIAL = 1012
    /**
     *  前置Banner
     */
    @AdConfigField(AdIdConfig.ID_11605, "前置Banner")
    const val FRONT_BANNER = 1013
    /**
     *  前置保存插屏
     */
    @AdConfigField(AdIdConfig.ID_11603, "前置保存插屏")
    const val FRONT_SAVE_INTERSTITIAL = 1014
    /**
     *  前置重试插屏
     */
    @AdConfigField(AdIdConfig.ID_11597, "前置重试插屏")
    const val FRONT_RETRY_INTERSTITIAL = 1015
    /**
     *  前置切换激励
     */
    @AdConfigField(AdIdConfig.ID_11601, "前置切换激励")
    const val FRONT_CHANGE_REWARD = 1016
    /**
     *  前置重试激励
     */
    @AdConfigField(AdIdConfig.ID_11599, "前置重试激励")
    const val FRONT_RETRY_REWARD = 1017

}
