/*
 * Contract for building a report file path string from an Android Context.
 */
package com.video.master.utils.config

import android.content.Context

interface ReportPathProvider {
    fun buildReportPath(context: Context): String
}
