/*
 * Tracks a lifetime count and a count for the current calendar day for one counter, along with the
 * time of the last increment. The day count is reset lazily: every read or increment compares the
 * stored timestamp's date with today's and zeroes the day count when they differ.
 */
package com.video.master.statistics.counter

import java.util.Calendar
import java.util.GregorianCalendar

data class CounterBizBean(var timeStamp: Long = System.currentTimeMillis(),
                          var count: Int = 0,
                          private var todayCount: Int = 0) {

    /**
     * The constructor's todayCount only seeds dayCount. Afterwards only dayCount changes, while
     * the data class equals and copy still use the loaded todayCount.
     */
    private var dayCount = todayCount
    private val calendar: Calendar

    init {
        calendar = GregorianCalendar.getInstance()
        calendar.timeInMillis = timeStamp

    }
    private fun resetTodayIfNewDay() {
        if (!isSameDay) {
            dayCount = 0
        }
    }

    /**
     * Compares the year, month and day of the stored timestamp with now in the default time zone,
     * so an increment at 23:59 and a read at 00:01 the next day see a new day.
     */
    private val isSameDay: Boolean
        get() {
            val current = GregorianCalendar.getInstance()
            return calendar.get(Calendar.YEAR) == current.get(Calendar.YEAR) && calendar
                    .get(Calendar.MONTH) == current.get(Calendar.MONTH) && calendar
                    .get(Calendar.DAY_OF_MONTH) == current.get(Calendar.DAY_OF_MONTH)
        }

    private fun touchTimeStamp() {
        timeStamp = System.currentTimeMillis()
        calendar.timeInMillis = timeStamp
    }

    fun increment() {
        this.resetTodayIfNewDay()
        // getTodayCount applies the reset first, so the first increment on a new day yields 1.
        this.dayCount = this.getTodayCount() + 1
        this.count++

        this.touchTimeStamp()
    }

    fun getTodayCount() : Int{

        this.resetTodayIfNewDay()
        return dayCount
    }
}
