/*
 * Tells whether a millisecond timestamp lies less than 24 hours before now, and timestamps in the
 * future also count.
 */
package com.video.master.utils.time

import java.util.concurrent.TimeUnit

object RecentTimeChecker {
    fun isWithinLastDay(timestamp: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        return currentTime - timestamp < TimeUnit.HOURS.toMillis(24L)
    }
}
