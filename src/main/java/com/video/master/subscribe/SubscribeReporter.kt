/*
 * Builds and sends subscription analytics. Each report method fills some of a StatisticsEvent's
 * target, group, position and remark fields and passes it to StatisticsTools.upload. Successful
 * purchases and second-day retention also go to AppsFlyer. Many methods pass their source or group
 * argument through toSubscribeGroup before writing group, and several encode
 * PayManager.isFirstOpen as "1" or "2". reportSubSuccess turns one purchase into the internal
 * event, several AppsFlyer events and reportPurchaseNoTrial. reportSecondaryRetention uses
 * daysBetween plus a flag stored in SpUtils, so its AppsFlyer event is not sent again once the
 * flag is written.
 */
package com.video.master.subscribe

import android.os.Build
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.library.gppay.PayService
import com.video.master.application.WowApplication
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.bean.StatisticsEvent
import com.video.master.statistics.counter.CounterBiz
import com.video.master.statistics.counter.CounterBizTracker
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.utils.SpUtils
import com.video.master.utils.TimeUtils
import com.video.master.utils.log.DebugLog
import java.util.Calendar

object SubscribeReporter {

    /**
     * Reports the subscribe page being shown; group is the source after toSubscribeGroup, and
     * position normally carries entranceType as text.
     */
    @JvmStatic
    fun reportSubShow(source: Int, entranceType: Int, isAbFirst: Boolean = false) {
        val bean = StatisticsEvent("f000_sub_show")
        bean.group = toSubscribeGroup(source).toString()
        // Position becomes the literal "2" only if all three hold: the entrance is LAUNCHER,
        // isAbFirst is false and the SubScribeShow counter total is non-zero. If any one fails,
        // for example a zero total, the raw entranceType is sent.
        bean.position =
            if (entranceType == SubscribeEntrance.LAUNCHER.type && !isAbFirst && CounterBizTracker
                    .getTotal(
                        CounterBiz.SubScribeShow
                    ) != 0
            ) "2" else entranceType.toString()
        StatisticsTools.upload(bean)
    }

    @JvmStatic
    fun reportSubClick(entrance: String, source: Int, entranceType: Int) {
        val bean = StatisticsEvent("c000_sub_cli")
        bean.target = entrance
        bean.group = toSubscribeGroup(source).toString() //实验分组
        bean.position = entranceType.toString() //入口类型
        StatisticsTools.upload(bean)
    }

    @JvmStatic
    fun reportSubFail(entrance: String, source: Int, entranceType: Int) {
        val bean = StatisticsEvent("u000_sub_fail")
        bean.target = entrance
        bean.group = toSubscribeGroup(source).toString() //实验分组
        bean.position = entranceType.toString() //入口类型
        StatisticsTools.upload(bean)
    }

    @JvmStatic
    fun reportSubClose(
        isFreeTryShow: Int,
        source: Int,
        entranceType: Int,
    ) {
        val bean = StatisticsEvent("c000_sub_close")
        // Here target holds the isFreeTryShow number, not an entrance name as in the click and
        // fail events.
        bean.target = isFreeTryShow.toString()
        bean.group = toSubscribeGroup(source).toString() //实验分组
        bean.position = entranceType.toString() //入口类型
        StatisticsTools.upload(bean)
    }

    /**
     * Steps run in a fixed order: the internal event, the generic AppsFlyer sub_success, the
     * purchase event with revenue, a plan-specific event, the conditional first-entry and retain
     * events, and finally the no-trial purchase.
     */
    @JvmStatic
    fun reportSubSuccess(
        entrance: String,
        source: Int,
        entranceType: Int,
        orderId: String?
    ) {
        val uploadBean = StatisticsEvent("a000_sub_suc")
        uploadBean.target = entrance //订阅项
        uploadBean.group = toSubscribeGroup(source).toString() //实验分组
        uploadBean.position = entranceType.toString() //入口类型
        // orderId may be null and is passed through unchanged to both the internal event and the
        // AppsFlyer CONTENT_ID.
        uploadBean.orderId = orderId
        StatisticsTools.upload(uploadBean)
        DebugLog.debug("Subscribe", "订阅成功，上传统计")
        val appsFlyerLib = AppsFlyerLib.getInstance()
        DebugLog.info("appflyer", "sub_success")
        appsFlyerLib.logEvent(WowApplication.getApplication(), "sub_success", null)
        var map = mutableMapOf<String, Any?>()
        // entrance doubles as the SKU key into PayService.skuDetailsMap. With no entry, revenue
        // and currency go to AppsFlyer as null. Revenue is whole units by integer division, for
        // example 12990000 micros / 1000000 = 12.
        val skuDeatils = PayService.skuDetailsMap[entrance]
        //ContentType:订阅或者尝试付费成功
        map[AFInAppEventParameterName.CONTENT_TYPE] = "sub"
        //Revenue:收入
        map[AFInAppEventParameterName.REVENUE] = skuDeatils?.priceAmountMicros?.div(1000000L)
        //ContentId:订单号
        map[AFInAppEventParameterName.CONTENT_ID] = orderId
        //Currency:钱的形式
        map[AFInAppEventParameterName.CURRENCY] =
            skuDeatils?.priceCurrencyCode
        DebugLog.info("appflyer", AFInAppEventType.PURCHASE)
        AppsFlyerLib.getInstance().logEvent(
            WowApplication.getApplication(),
            AFInAppEventType.PURCHASE, map
        )

        // The when yields an event name only for the month, half-year and year sets; any other set
        // gives null, and the ?.apply block is then skipped.
        when (PayManager.getSubscribeSet(entrance)) {
            PayManager.SubscribeSet.MonthSet -> "sub_mon_success"
            PayManager.SubscribeSet.HalfYearSet -> "sub_halfyear_success"
            PayManager.SubscribeSet.YearSet -> "sub_yearly_success"
            else -> null
        }?.apply {
            AppsFlyerLib.getInstance().logEvent(WowApplication.getApplication(), this, null)
            DebugLog.info("appflyer", this)
        }

        // Fires only when the SubScribeShow counter total is exactly 1; a total of 0 or 2 sends
        // nothing.
        if (CounterBizTracker.getTotal(CounterBiz.SubScribeShow) == 1) {
            /**
             * Appsflyer进行打点
             * 条件：第一次订阅入口
             */
            val appsFlyerLib = AppsFlyerLib.getInstance()
            DebugLog.info("appflyer", "sub_firstentry_success")
            appsFlyerLib.logEvent(WowApplication.getApplication(), "sub_firstentry_success", null)
        }

        // Two exit entrance types lead to sub_retain_success; all other entrance types skip it.
        if (entranceType == SubscribeEntrance.SUB_ENTERPRISE_EXIT.type
            || entranceType == SubscribeEntrance.VIDEO_SUBSCRIBE_EXIT.type
        ) {
            /**
             * Appsflyer进行打点
             * 条件：退出和视频订阅成功
             */
            val appsFlyerLib = AppsFlyerLib.getInstance()
            DebugLog.info("appflyer", "sub_retain_success")
            appsFlyerLib.logEvent(WowApplication.getApplication(), "sub_retain_success", null)
        }
        // 新增订阅上报
        reportPurchaseNoTrial(entrance, orderId)
    }

    @JvmStatic
    fun reportEntrance(entrance: String, location: String?) {
    }

    /**
     * group here goes through toSubscribeGroup, unlike reportSubPopClose, where the plan is sent
     * as given.
     */
    @JvmStatic
    fun reportSubPopShow(source: Int, entranceType: Int) {
        val event = StatisticsEvent("f000_sub_pop_show")
        event.group = toSubscribeGroup(source).toString()
        event.position = entranceType.toString()
        StatisticsTools.upload(event)
    }

    @JvmStatic
    fun reportSubPopClick(source: Int, entranceType: Int) {
        val event = StatisticsEvent("c000_sub_pop_cli")
        event.group = toSubscribeGroup(source).toString()
        event.position = entranceType.toString()
        StatisticsTools.upload(event)
    }

    /**
     * plan is sent raw here, without toSubscribeGroup.
     */
    @JvmStatic
    fun reportSubPopClose(closeType: Int, plan: Int, entranceType: Int) {
        val event = StatisticsEvent("c000_sub_pop_close")
        event.target = closeType.toString()
        event.group = plan.toString()
        event.position = entranceType.toString()
        StatisticsTools.upload(event)
    }

    /**
     * As in reportSubPopClose, the plan goes into group without toSubscribeGroup, and the percent
     * goes into target as text.
     */
    @JvmStatic
    fun reportSubPlayPer(percent: Int, plan: Int, entranceType: Int) {
        val event = StatisticsEvent("t000_sub_play_per")
        event.target = percent.toString()
        event.group = plan.toString()
        event.position = entranceType.toString()
        StatisticsTools.upload(event)
    }

    /**
     * Both fields use "1" for true and "2" for false: group from PayManager.isFirstOpen and target
     * from PayManager.isPurchased.
     */
    @JvmStatic
    fun reportAlreadySubscribed() {
        val event = StatisticsEvent("a000_sub_already_sub")
        event.group = if (PayManager.isFirstOpen()) "1" else "2"
        event.target = if (PayManager.isPurchased()) "1" else "2"
        StatisticsTools.upload(event)
    }

    /**
     * This and the following feature-click reporters put their argument into target only, leaving
     * group and position unset.
     */
    @JvmStatic
    fun reportAdjustClick(group: Int) {
        val event = StatisticsEvent("c000_sub_adjust_cli")
        event.target = group.toString()
        StatisticsTools.upload(event)
    }

    @JvmStatic
    fun reportFilterClick(group: Int) {
        val event = StatisticsEvent("c000_sub_filter_cli")
        event.target = group.toString()
        StatisticsTools.upload(event)
    }

    @JvmStatic
    fun reportGlitchClick(group: Int) {
        val event = StatisticsEvent("c000_sub_glitch_cli")
        event.target = group.toString()
        StatisticsTools.upload(event)
    }


    @JvmStatic
    fun reportHdClick(entrance: String) {
        val event = StatisticsEvent("c000_sub_hd_cli")
        event.target = entrance
        StatisticsTools.upload(event)
    }

    @JvmStatic
    fun reportHpClick() {
        StatisticsTools.upload(StatisticsEvent("c000_sub_hp_cli"))
    }

    @JvmStatic
    fun reportThemeClick(group: Int) {
        val event = StatisticsEvent("c000_sub_theme_cli")
        event.target = group.toString()
        StatisticsTools.upload(event)
    }

    /**
     * One method serves two event names; isEdit picks the edit variant, and otherwise the shop
     * variant is sent.
     */
    @JvmStatic
    fun reportStickerClick(isEdit: Boolean, group: Int) {
        val event =
            StatisticsEvent(if (isEdit) "c000_sub_edit_sticker_cli" else "c000_sub_shop_sticker_cli")
        event.target = group.toString()
        StatisticsTools.upload(event)
    }

    @JvmStatic
    fun reportMagicClick(isEdit: Boolean, group: Int) {
        val event =
            StatisticsEvent(if (isEdit) "c000_sub_edit_magic_cli" else "c000_sub_shop_magic_cli")
        event.target = group.toString()
        StatisticsTools.upload(event)
    }

    @JvmStatic
    fun reportSuperClick(group: Int) {
        val event = StatisticsEvent("c000_sub_super_cli")
        event.target = group.toString()
        StatisticsTools.upload(event)
    }

    /**
     * The duration goes into remark here. reportAbSuccessWithTime sends the same event name with
     * the time in position and no target.
     */
    @JvmStatic
    fun reportAbSuccess(time: Long, isSuc: Boolean) {
        val event = StatisticsEvent("a000_sub_ab_success")
        event.group =
            if (PayManager.isFirstOpen()) ("1") else ("2")
        event.remark = time.toString()
        event.target = if (isSuc) ("1") else ("2")
        StatisticsTools.upload(event)
    }

    @JvmStatic
    fun reportAbFail() {
        val event = StatisticsEvent("u000_sub_ab_fail")
        event.group =
            if (PayManager.isFirstOpen()) ("1") else ("2")
        StatisticsTools.upload(event)
    }

    /**
     * The parameter order is (isSuc, time), the reverse of reportAbSuccess. The time goes into
     * remark.
     */
    @JvmStatic
    fun reportAbsucSuccess(isSuc: Boolean, time: Long) {
        val event = StatisticsEvent("a000_sub_absuc_success")
        event.group =
            if (PayManager.isFirstOpen()) ("1") else ("2")
        event.remark = time.toString()
        event.target = if (isSuc) ("1") else ("2")
        StatisticsTools.upload(event)
    }

    /**
     * Unlike the ab events, the time here is written to position.
     */
    @JvmStatic
    fun reportSucSuccess(time: Long) {
        val event = StatisticsEvent("c000_sub_suc_success")
        event.group =
            if (PayManager.isFirstOpen()) ("1") else ("2")
        event.position = time.toString()
        StatisticsTools.upload(event)
    }

    @JvmStatic
    fun reportSucFail() {
        val event = StatisticsEvent("u000_sub_suc_fail")
        event.group =
            if (PayManager.isFirstOpen()) ("1") else ("2")
        StatisticsTools.upload(event)
    }

    /**
     * Shares its event name with reportAbsucSuccess but puts time in position and leaves target
     * unset.
     */
    @JvmStatic
    fun reportAbsucSuccessWithTime(time: Long) {
        val event = StatisticsEvent("a000_sub_absuc_success")
        event.group =
            if (PayManager.isFirstOpen()) ("1") else ("2")
        event.position = time.toString()
        StatisticsTools.upload(event)
    }

    @JvmStatic
    fun reportAbSuccessWithTime(time: Long) {
        val event = StatisticsEvent("a000_sub_ab_success")
        event.group =
            if (PayManager.isFirstOpen()) ("1") else ("2")
        event.position = time.toString()
        StatisticsTools.upload(event)
    }

    /**
     * The field layout differs from the other events: the duration goes in target, the change
     * count in group and the channel type in remark.
     */
    @JvmStatic
    fun reportSubSuccessTime(duration: Int, changeCount: Long, channelType: Int) {
        val event = StatisticsEvent("u000_sub_suc_time")
        // Logs the duration locally before upload, under the event name as tag.
        DebugLog.trace("u000_sub_suc_time", duration.toString())
        event.target = duration.toString()
        event.group = changeCount.toString()
        event.remark = channelType.toString()
        StatisticsTools.upload(event)
    }

    /**
     * entrance is a String written straight into position, and tickState goes into target.
     */
    @JvmStatic
    fun reportSubTick(plan: Int, entrance: String, tickState: Int) {
        val event = StatisticsEvent("c000_sub_tick")
        event.target = tickState.toString()
        event.group = plan.toString()
        event.position = entrance
        StatisticsTools.upload(event)
    }

    @JvmStatic
    fun reportPlayEnd(plan: Int, entranceType: Int) {
        val event = StatisticsEvent("t000_sub_play_end")
        event.group = plan.toString()
        event.position = entranceType.toString()
        StatisticsTools.upload(event)
    }


    /**
     * group goes through toSubscribeGroup, position is sent raw, and the error code string goes
     * into remark.
     */
    @JvmStatic
    fun reportPayClose(entrance: String, group: Int, position: Int, errorCode: String) {
        val event = StatisticsEvent("c000_sub_pay_close")
        event.target = entrance
        event.group = toSubscribeGroup(group).toString()
        event.position = position.toString()
        event.remark = errorCode
        StatisticsTools.upload(event)
    }

    /**
     * Logs af_2D_retention to AppsFlyer only when the first launch was on the previous calendar
     * day.
     */
    @JvmStatic
    fun reportSecondaryRetention() {
        // Once the flag is stored, every later call returns here without computing days.
        if (SpUtils.getBoolean("af_2D_retention", false)) {
            DebugLog.debug(TAG, "已经上传次留打点事件, 不再上传")
            return
        }
        val firstOpenTimestamp = TimeUtils.getFirstLaunchTime()
        val diffDays = daysBetween(firstOpenTimestamp)
        DebugLog.debug(TAG, "次留判断, 相差自然天数:$diffDays")
        // Only a difference of exactly one calendar day passes. A call on launch day (0) returns
        // without setting the flag, so a call on the next day can still log.
        if (diffDays != 1) {
            return
        }
        DebugLog.debug(TAG, "上传次留打点事件..")
        AppsFlyerLib.getInstance()
            .logEvent(WowApplication.getApplication(), "af_2D_retention", null)
        // The flag is written after logEvent, so a call that returns early never blocks a later
        // attempt.
        SpUtils.putBoolean("af_2D_retention", true)
    }

    /**
     * Sends a second AppsFlyer purchase event, named with a _notrial suffix, for SKUs in a fixed
     * set only.
     */
    private fun reportPurchaseNoTrial(sku: String, purchaseOrderId: String?) {
        // The set is rebuilt on every call; matching is exact string equality on sku.
        val listNoTrialPurchase = setOf(
            "week_9.99",
            "1mon_0trial_12.99_12.99",
            "1mon_3trial_12.99_12.99",
            "1mon_0trial_9.99_9.99",
            "1mon_0trial_12.99_12.99_new"
        )
        if (listNoTrialPurchase.contains(sku)) {
            // A null order id skips the event entirely, even for a listed SKU.
            purchaseOrderId?.let {
                val eventName = AFInAppEventType.PURCHASE + "_notrial"
                var map = mutableMapOf<String, Any?>()
                val skuDeatils = PayService.skuDetailsMap[sku]
                //ContentType:订阅或者尝试付费成功
                map[AFInAppEventParameterName.CONTENT_TYPE] = "sub"
                // Revenue and currency come from the same SKU details lookup as in
                // reportSubSuccess and are null when the SKU has no entry.
                map[AFInAppEventParameterName.REVENUE] = skuDeatils?.priceAmountMicros?.div(1000000L)
                map[AFInAppEventParameterName.CONTENT_ID] = it
                map[AFInAppEventParameterName.CURRENCY] = skuDeatils?.priceCurrencyCode
                // Adds the device SDK level under af_level, a key the main purchase event does not
                // send.
                map["af_level"] = Build.VERSION.SDK_INT
                AppsFlyerLib.getInstance().logEvent(
                    WowApplication.getApplication(),
                    eventName, map
                )
                DebugLog.info("appflyer", "$eventName -> sdu: $sku , orderId: $it")
            }

        }
    }

    /**
     * 判断给定日期到今天相差的自然天数
     *
     * @param timestamp 時間戳
     * @return 相差的天数
     */
    fun daysBetween(timestamp: Long): Int {
        // Counts calendar days between now and timestamp using day-of-year and year from two
        // Calendar instances in the default time zone, so time of day is ignored.
        var days = 0
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        val calendar2 = Calendar.getInstance()
        calendar2.timeInMillis = timestamp
        val dayOfYear1 = calendar.get(Calendar.DAY_OF_YEAR) //当前日期是一年中的第几天
        val dayOfYear2 = calendar2.get(Calendar.DAY_OF_YEAR)
        val year1 = calendar.get(Calendar.YEAR)
        val year2 = calendar2.get(Calendar.YEAR)
        // Across years, the loop adds the full length of every year from the earlier year up to,
        // but not including, the later year, and then corrects by the day-of-year difference.
        if (year1 != year2) {
            // 累加较早年份到较晚年份之间每年的天数
            var i = minOf(year1, year2)
            val endYear = maxOf(year1, year2)
            while (i < endYear) {
                // Gregorian leap rule: divisible by 4 and not by 100, or divisible by 400. For
                // example, 2000 gives 366 and 1900 gives 365.
                days += if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    //闰年
                    366
                } else {
                    365
                }
                i++
            }
            // Worked case: the timestamp is day 366 of a leap year and now is day 2 of the next
            // year. The loop adds 366, then 2 - 366 = -364 is added, giving 2.
            days += if (year1 < year2) dayOfYear2 - dayOfYear1 else dayOfYear1 - dayOfYear2
        } else { //不是跨年
            // Same year: a timestamp on day 40 and now on day 41 gives 40 - 41 = -1, which abs
            // turns into 1.
            days = dayOfYear2 - dayOfYear1
        }
        // abs makes the result the same whichever date is earlier, so a future timestamp also
        // yields a positive count.
        return Math.abs(days)
    }

    /**
     * Log tag used by reportSecondaryRetention.
     */
    private const val TAG = "SecondaryRetention"

    /**
     * Any exception from reading preferences is treated as not shown, returning false.
     */
    fun hasShownAdvancePage(): Boolean {
        return try {
            SpUtils.getBoolean("has_show_advance_page", false)
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * A failed write is only printed, so the flag may stay unset and hasShownAdvancePage keeps
     * returning false.
     */
    fun markAdvancePageShown() {
        try {
            SpUtils.putBoolean("has_show_advance_page", true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Encodes first open and success as "1" or "2" in group and target, with the time in position.
     */
    @JvmStatic
    fun reportSubSucTime(isSuc: Boolean, time: Long) {
        val event = StatisticsEvent("t000_sub_suc_time")
        event.group =
            if (PayManager.isFirstOpen()) ("1") else ("2")
        event.target = if (isSuc) ("1") else ("2")
        event.position = time.toString()
        StatisticsTools.upload(event)
    }

    /**
     * Merges some raw group values and passes all others through unchanged. 16, 17 and 18 become
     * 12; 19, 20 and 21 become 13; 22 becomes 14; 23 becomes 15. For example, 20 gives 13 and 5
     * stays 5.
     */
    @JvmStatic
    fun toSubscribeGroup(group: Int): Int {
        return when (group) {
            16, 17, 18 -> 12
            19, 20, 21 -> 13
            22 -> 14
            23 -> 15
            else -> {
                group
            }
        }
    }
}
