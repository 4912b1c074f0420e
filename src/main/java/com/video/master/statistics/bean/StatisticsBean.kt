package com.video.master.statistics.bean

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** A statistics record that is sent as its fields joined with "||". */
abstract class StatisticsBean {
    abstract fun toPipeString(): String
}

/** The current time in UTC+8, as "yyyy-MM-dd HH:mm:ss". */
fun nowTimeInEast8(): String {
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    format.timeZone = TimeZone.getTimeZone("GMT+08:00")
    return format.format(Date())
}
