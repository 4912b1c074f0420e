/*
 * Decides whether the Christmas subscription popup should show now, using the purchase state from
 * PayFacade and values kept in the app preferences. shouldShow is the entry point: it returns
 * false while the constant switch is off, then branches on the "key_is_update_user" flag and the
 * purchase state. It reads and writes the SHOW_LAST_DAY and SHOW_OPEN_TIMES keys through
 * isShownToday and markShownToday. Every true result stores the current day, and the new-user path
 * counts each call, so every call to shouldShow changes stored state.
 */
package com.video.master.subscribe.festival.christmas

import com.library.gppay.PayFacade
import com.library.gppay.bean.PurchaseState
import com.video.master.application.AppCore
import com.video.master.subscribe.festival.christmas.constants.ChristmasConstants
import com.video.master.subscribe.festival.christmas.constants.ChristmasConstants.SHOW_LAST_DAY
import com.video.master.subscribe.festival.christmas.constants.ChristmasConstants.SHOW_OPEN_TIMES
import com.video.master.utils.TimeUtils
import com.video.master.utils.log.DebugLog.debug

object ChristmasManager {

    fun isEnabled(): Boolean {
        return ChristmasConstants.IS_CHRISTMAS_ENABLED
    }

    /**
     * Compares TimeUtils.currentDay() with the stored day; the default -1 means no day was stored
     * yet, so this then returns false.
     */
    private fun isShownToday(): Boolean {
        val today = TimeUtils.currentDay()
        val lastDay = AppCore.getInstance().getPreferences().getInt(SHOW_LAST_DAY, -1)
        debug("ChristmasManager", "当天是否已经弹出=${today == lastDay}")
        return today == lastDay
    }

    /**
     * Overwrites the stored day; each branch that returns true calls this first, so a later check
     * on the same day returns false.
     */
    private fun markShownToday() {
        val today = TimeUtils.currentDay()
        AppCore.getInstance().getPreferences().putInt(SHOW_LAST_DAY, today)
    }

    /**
     * 是否需要弹出
     */
    fun shouldShow(): Boolean {
        if (!isEnabled()) return false

        // A true flag selects the old-user rules; a missing key defaults to false, which selects
        // the new-user rules.
        if (AppCore.getInstance().getPreferences().getBoolean("key_is_update_user", false)) {
            //老用户
            return when (PayFacade.getPurchaseQuery().purchaseState) {
                PurchaseState.Purchased -> {
                    // This tests whether any day was ever stored, not whether it is today, so a
                    // popup recorded while the user was a non-subscriber also blocks this one.
                    if (AppCore.getInstance().getPreferences().getInt(SHOW_LAST_DAY, -1) == -1) {
                        debug("ChristmasManager", "老用户-已订阅用户首次弹出（只弹一次）")
                        markShownToday()
                        true
                    } else {
                        debug("ChristmasManager", "老用户-已订阅用户非首次 不再弹出")
                        false
                    }
                }
                PurchaseState.NotPurchase -> {
                    if (!isShownToday()) {
                        debug("ChristmasManager", "老用户-非订阅用户每日首次弹出")
                        markShownToday()
                        true
                    } else {
                        false
                    }
                }
                else -> {
                    debug("ChristmasManager", "老用户-免费用户不可见")
                    false
                }
            }
        } else {
            //新用户
            when (PayFacade.getPurchaseQuery().purchaseState) {
                PurchaseState.Purchased -> {
                    debug("ChristmasManager", "新用户-已订阅用户不再弹出")
                    return false
                }
                PurchaseState.NotPurchase -> {
                    // dayCount is whatever TimeUtils.currentDay() returns, and the first-day rule
                    // applies only when it equals 1.
                    val dayCount = TimeUtils.currentDay()
                    debug("ChristmasManager", "新用户-非订阅用户-安装第 $dayCount 天")
                    if (dayCount == 1) {
                        // The count is read before it is incremented, so successive calls go 0→1
                        // false, 1→2 true, 2→3 false; only the second call while the day value is
                        // 1 returns true.
                        val openTimes = AppCore.getInstance().getPreferences().getInt(SHOW_OPEN_TIMES, 0)
                        AppCore.getInstance().getPreferences().putInt(SHOW_OPEN_TIMES, openTimes + 1)
                        if (openTimes == 1) {
                            debug("ChristmasManager", "新用户-非订阅用户-安装首日第二次")
                            markShownToday()
                            return true
                        }
                    } else {
                        if (!isShownToday()) {
                            debug("ChristmasManager", "新用户-非订阅用户-之后的每日首次弹出")
                            markShownToday()
                            return true
                        }
                    }
                    return false
                }
                else -> {
                    debug("ChristmasManager", "新用户-免费用户不可见")
                    return false
                }
            }
        }
    }
}
