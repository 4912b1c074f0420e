/*
 * Maps each ad slot to the virtual id sent with a load request, a debug id and the ad type codes
 * the slot accepts. Every type code listed here is one that AdSdkLoader.setupSupportTypes
 * recognizes, so each slot gets an outer loader.
 */
package com.video.adsdk.config

enum class AdIdConfig(val virtualId: Int, val debugUseId: Int, val supportAdType: IntArray) {
  ID_9429(9429, 9429, intArrayOf(1001)),                // 首次开屏、测试
  ID_9431(9431, 9431, intArrayOf(1001)),                // 非首次冷开屏
  ID_9433(9433, 9433, intArrayOf(1001)),                // 非首次热开屏

  ID_9435(9435, 9435, intArrayOf(1002, 2002, 3002)),    // 关闭挽留页插屏
  ID_9437(9437, 9437, intArrayOf(1002, 2002, 3002)),    // 选择相册页返回插屏
  ID_9439(9439, 11595, intArrayOf(1003, 2003, 3001)),  // 内部激励广告
  ID_9453(9453, 11319, intArrayOf(1003, 2003, 3001)), // 统一订阅页引导-激励广告

  ID_10155(10155, 496749, intArrayOf(1004)),            // 相册页Banner
  ID_10159(10159, 11319, intArrayOf(1003, 2003, 3001)), // 一日解锁激励广告
  ID_10217(10217, 10217, intArrayOf(1002, 2002, 3002)), // 一日解锁插屏


  /**
   * From here on, the constant name matches debugUseId rather than virtualId; for example,
   * ID_11595 loads with virtualId 11675.
   */
  ID_11595(11675, 11595, intArrayOf(1003, 2003, 3001)), // 前置解锁激励广告
  ID_11593(11677, 11593, intArrayOf(1002, 2002, 3002)), // 前置解锁插屏广告
  ID_11605(11665, 11605, intArrayOf(1004)), // 前置Banner
  ID_11603(11667, 11603, intArrayOf(1002, 2002, 3002)), // 前置保存插屏
  ID_11597(11673, 11597, intArrayOf(1002, 2002, 3002)), // 前置重试插屏
  ID_11601(11669, 11601, intArrayOf(1003, 2003, 3001)), // 前置切换激励广告
  ID_11599(11671, 11599, intArrayOf(1003, 2003, 3001)), // 前置重试激励广告

  /**
   * PRE_BANNER uses 11605 as its virtualId, while ID_11605 uses 11665.
   */
  PRE_BANNER(11605, 11605, intArrayOf(1004)) // 前置Banner
}
