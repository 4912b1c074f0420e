/*
 * Stores reward-screen state through SpUtils as timestamps, a show counter and a "not show again"
 * flag. From that state it decides whether the reward screen should appear, whether it may be
 * skipped, and which status code to report. Date checks format the stored milliseconds and the
 * current time as yyyyMMdd in the device's default time zone and compare the strings, so "today"
 * means the same local calendar day. Each record method writes what a query reads:
 * recordRewardShow feeds canShowRewardToday, recordRewardDate feeds hasRewardToday,
 * recordFirstShowDate feeds isFirstShowToday, and recordGuideNextDay together with
 * recordRewardDate feeds isGuideShownToday.
 */
package com.video.master.reward

import com.video.master.statistics.counter.CounterBiz
import com.video.master.statistics.counter.CounterBizTracker
import com.video.master.utils.SpUtils
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 激励相关状态加载与存储管理
 */
object RewardState {
    /** 记录奖励日期, 用于判断用户当天是否有看过广告  */
    private const val REWARD_DATE_KEY = "key_reward_date"

    /** 记录第一次展示日期  */
    private const val FIRST_SHOW_REWARD_DATE_KEY = "key_first_show_reward_date"

    /** 记录是否已经展示今日的激励  */
    private const val SHOW_REWARD_DATE_KEY = "key_show_reward_date"

    /** 记录展示激励的次数  */
    private const val SHOW_REWARD_SHOW_TIMES_KEY = "key_show_reward_show_times"

    /** 记录指引下次使用广告引导下一天的日期  */
    private const val REWARD_GUIDE_NEXT_DAY_DATE_KEY = "key_reward_guide_next_day_date"

    /** 记录是否设置了不再展示激励界面  */
    private const val REWARD_NOT_SHOW_AGAIN_KEY = "key_reward_not_show_again"

    /**
     * 是否首次启动且激励展示次数仍为初始值
     *
     * @return true: 首次启动且首次展示; false: 其它情况
     */
    fun isFirstStartAdAllowed(): Boolean {
        // A tracked total of exactly 1 app start marks the first launch.
        val isFirstStart = CounterBizTracker.getTotal(
                CounterBiz.StartApp) == 1
        // With nothing stored, the default 1 counts as the first show. recordRewardShow writes 1
        // on its first call, so this stays true until a second show is recorded.
        val isFirstShow = SpUtils.getInt(SHOW_REWARD_SHOW_TIMES_KEY, 1) == 1
        return isFirstStart && isFirstShow
    }

    /**
     * 判断当前是否要展示激励界面
     *
     * @return true: 展示激励界面; false: 不展示激励界面
     */
    fun shouldShowReward(): Boolean {
        // All four conditions must hold; isRewardFeatureOn comes first, so the date checks are
        // skipped whenever it is false.
        return isRewardFeatureOn() && !isRewardNotShownAgain()
                && !hasRewardToday() && canShowRewardToday()
    }

    /**
     * 展示激励界面统计后台埋点记录
     *
     * @param entranceCode 入口, 为0时返回"1"
     * @return 入口编码:1,2,3
     */
    fun getRewardStatusCode(entranceCode: Int): String {
        // Example: entrance 5 on the third launch, with the first show date falling today, gives
        // "2"; the same call on a later day gives "3"; any entrance on the first launch gives "1".
        return if (entranceCode == 0 || CounterBizTracker.getTotal(
                        CounterBiz.StartApp) == 1) {
            "1"
        } else if (isFirstShowToday()) {
            "2"
        } else {
            "3"
        }
    }

    /**
     * 是否允许跳过激励界面
     *
     * @param entranceCode 入口, 为0时直接跳过
     * @return true: 跳过激励界面 false: 展示激励界面
     */
    fun canSkipReward(entranceCode: Int): Boolean {
        // isFirstShowToday is also true when no first show date was ever recorded, so the screen
        // is skipped until one is.
        return entranceCode == 0 || isFirstShowToday() || isRewardNotShownAgain()
    }

    /** 是否是今天首次展示激励界面  */
    fun isFirstShowToday(): Boolean {
        val firstShowDate = SpUtils.getLong(FIRST_SHOW_REWARD_DATE_KEY, -1)
        // 第一次展示时，直接返回true
        if (firstShowDate == -1L) {
            return true
        }
        val currentTimeMillis = Date().time
        val format = SimpleDateFormat("yyyyMMdd")
        val firstShowNewDate = format.format(currentTimeMillis)
        // recordFirstShowDate writes only once, so this compares today with the first-ever show
        // date and is true only on that calendar day.
        val firstShowReward = format.format(firstShowDate)
        return firstShowNewDate == firstShowReward
    }

    /** 用户今天是否已经看过广告获取激励  */
    fun hasRewardToday(): Boolean {
        val rewardDate = SpUtils.getLong(REWARD_DATE_KEY, -1)
        // 没有值, 说明没有获得过激励
        if (rewardDate < 0) {
            return false
        }
        val currentTimeMillis = Date().time
        val format = SimpleDateFormat("yyyyMMdd")
        val todayDate = format.format(currentTimeMillis)
        val rewardDateString = format.format(rewardDate)
        return todayDate == rewardDateString
    }

    /**
     * 用户今天是否已经展示引导文案
     *
     * @return true：今天已展示 | false：未展示过
     */
    fun isGuideShownToday(): Boolean {
        val rewardDate = SpUtils.getLong(REWARD_DATE_KEY, -1)
        val nextDayDate = SpUtils.getLong(REWARD_GUIDE_NEXT_DAY_DATE_KEY, -1)

        // Both dates must have been recorded, or the guide counts as not shown.
        if (rewardDate < 0 || nextDayDate < 0) {
            return false
        }

        val currentTimeMillis = Date().time
        val format = SimpleDateFormat("yyyyMMdd")
        val todayDate = format.format(currentTimeMillis)
        val rewardDateString = format.format(rewardDate)
        val nextDayDateString = format.format(nextDayDate)

        // True only when the reward date and the guide date both fall on today's date.
        return (todayDate == rewardDateString && rewardDateString == nextDayDateString)
    }

    /** 判断今日是否展示激励  */
    fun canShowRewardToday(): Boolean {
        // The date is written by recordRewardShow, so this is false after a show recorded today
        // and true again from the next calendar day.
        val dateValue = SpUtils.getLong(SHOW_REWARD_DATE_KEY, -1)
        // 第一次展示时，直接返回true
        if (dateValue == -1L) {
            return true
        }
        val currentTimeMillis = Date().time
        val format = SimpleDateFormat("yyyyMMdd")
        val todayDate = format.format(currentTimeMillis)
        val showRewardDate = format.format(dateValue)
        return todayDate != showRewardDate
    }

    /** 是否记录了不再显示当日激励  */
    fun isRewardNotShownAgain(): Boolean {
        return SpUtils.getBoolean(REWARD_NOT_SHOW_AGAIN_KEY, false)
    }

    fun recordFirstShowDate() {
        val dateValue = SpUtils.getLong(FIRST_SHOW_REWARD_DATE_KEY, -1)
        // Only writes when absent, so the first show date is kept permanently once set.
        if (dateValue == -1L) {
            SpUtils.putLong(FIRST_SHOW_REWARD_DATE_KEY, Date().time)
        }
    }

    /** 设置不再显示当日激励标识  */
    fun setRewardNotShownAgain(notShown: Boolean) {
        SpUtils.putBoolean(REWARD_NOT_SHOW_AGAIN_KEY, notShown)
    }

    /** 记录激励奖励发放日期  */
    fun recordRewardDate() {
        SpUtils.putLong(REWARD_DATE_KEY, Date().time)
    }

    /**
     * The count and the date are updated together, so recording a show also blocks
     * canShowRewardToday for the rest of that day.
     */
    fun recordRewardShow() {
        val showTimes = SpUtils.getInt(SHOW_REWARD_SHOW_TIMES_KEY, 0)
        SpUtils.putInt(SHOW_REWARD_SHOW_TIMES_KEY, showTimes + 1)
        SpUtils.putLong(SHOW_REWARD_DATE_KEY, Date().time)
    }

    /** 记录播放广告引导下一日的日期  */
    fun recordGuideNextDay() {
        SpUtils.putLong(REWARD_GUIDE_NEXT_DAY_DATE_KEY, Date().time)
    }

    /**
     * 是否开启广告激励功能
     *
     * @return true：开启 | false：关闭
     */
    fun isRewardFeatureOn(): Boolean {
        return false
    }

    /** 激励功能关闭: 内部激励与插屏广告位不加载 */
    fun isRewardFeatureOff(): Boolean {
        return !isRewardFeatureOn()
    }
}
