package com.library.gppay.log

import android.util.Log

/**
 * The pay library's log, written to logcat while enabled.
 */
object PayLogger {
    private const val TAG = "GpPay"
    private var enabled = false

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    @JvmStatic
    fun log(msg: String) {
        if (enabled) Log.d(TAG, msg)
    }

    @JvmStatic
    fun error(e: Throwable) {
        if (enabled) Log.e(TAG, e.message, e)
    }
}
