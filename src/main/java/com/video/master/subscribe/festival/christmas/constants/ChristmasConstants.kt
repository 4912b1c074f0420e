/*
 * Holds the on/off switch for the Christmas popup and the preference key names that
 * ChristmasManager reads and writes.
 */
package com.video.master.subscribe.festival.christmas.constants

object ChristmasConstants {

    //圣诞开关
    const val IS_CHRISTMAS_ENABLED = false

    // 老用户每天弹出一次 新用户安装首日第二次进入后弹出
    const val SHOW_LAST_DAY = "sub_festival_christmas_last_show"        // 当前弹出日（针对天）
    const val SHOW_OPEN_TIMES = "sub_festival_christmas_open_count"      // 新安装用户打开次数：第二次才弹出

}
