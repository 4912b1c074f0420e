/*
 * Builds relative report file paths shaped as kind/name/report/day/id/file. Each path comes from
 * the current day formatted as yyyyMMdd, a device or app id, and a file name built from a
 * timestamp. NamedImagePathProvider takes its name segment as a parameter, while the object
 * expressions below hard-code theirs. Every provider here keeps no state and computes a fresh path
 * on each call.
 */
package com.video.master.utils.config

import android.content.Context
import com.cs.statistic.utiltool.Machine
import com.video.master.utils.device.AppFlags
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object ReportPathProviders {
    class NamedImagePathProvider(private val name: String) : ReportPathProvider {
        override fun buildReportPath(context: Context): String {
            val date = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Calendar.getInstance().time)
            // Math.random() is in [0, 1), so this is one digit from 0 to 9. With currentTimeMillis
            // 1234567890123 and digit 7, the file name becomes 12345678901237.jpg, so two calls in
            // the same millisecond collide only when they draw the same digit.
            val random = (Math.random() * 10).toInt()
            val fileName = "${System.currentTimeMillis()}$random.jpg"
            // This provider takes the id segment from Machine.getAndroidId, while every provider
            // below uses AppFlags.getAppId.
            val appId = Machine.getAndroidId(context)
            return "image/$name/report/$date/$appId/$fileName"
        }
    }

    /**
     * Produces image/colorize/report/... paths with .jpg file names.
     */
    val colorizePathProvider: NamedImagePathProvider = NamedImagePathProvider("colorize")

    val cartoonVideoPathProvider: ReportPathProvider = object : ReportPathProvider {
        override fun buildReportPath(context: Context): String {
            val date = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Calendar.getInstance().time)
            val random = (Math.random() * 10).toInt()
            // Same scheme as the image providers, but with an .mp4 extension and a video/cartoon
            // prefix.
            val fileName = "${System.currentTimeMillis()}$random.mp4"
            val appId = AppFlags.getAppId(context)
            return "video/cartoon/report/$date/$appId/$fileName"
        }
    }

    val cartoonImagePathProvider: ReportPathProvider = object : ReportPathProvider {
        override fun buildReportPath(context: Context): String {
            val date = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Calendar.getInstance().time)
            val random = (Math.random() * 10).toInt()
            val fileName = "${System.currentTimeMillis()}$random.jpg"
            val appId = AppFlags.getAppId(context)
            return "image/cartoon/report/$date/$appId/$fileName"
        }
    }
    /**
     * Builds paths with the same image/cartoon/report prefix and .jpg names as
     * cartoonImagePathProvider, so both place files under one folder per day and id.
     */
    val cartoonImageAltPathProvider: ReportPathProvider = object : ReportPathProvider {
        override fun buildReportPath(context: Context): String {
            val date = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Calendar.getInstance().time)
            val random = (Math.random() * 10).toInt()
            val fileName = "${System.currentTimeMillis()}$random.jpg"
            val appId = AppFlags.getAppId(context)
            return "image/cartoon/report/$date/$appId/$fileName"
        }
    }

    val fakeFaceImagePathProvider: ReportPathProvider = object : ReportPathProvider {
        override fun buildReportPath(context: Context): String {
            val date = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Calendar.getInstance().time)
            val random = (Math.random() * 10).toInt()
            val fileName = "${System.currentTimeMillis()}$random.jpg"
            val appId = AppFlags.getAppId(context)
            return "image/fakeface/report/$date/$appId/$fileName"
        }
    }
}
