package com.video.master.camera

import android.content.Context
import android.content.SharedPreferences
import com.video.master.application.WowApplication

/**
 * Launch facts kept in the camera preferences: whether the first launch has been marked, and
 * when the app first ran (a new user is one in the first day after that).
 */
object CameraPrefs {
    private const val KEY_LAUNCH_MARKED = "key_launch_marked"
    private const val KEY_FIRST_RUN_TIME = "key_first_run_time"
    private const val NEW_USER_MILLIS = 24 * 60 * 60 * 1000L

    @JvmStatic
    fun prefs(): SharedPreferences =
        WowApplication.getApplication().getSharedPreferences("camera_prefs", Context.MODE_PRIVATE)

    @JvmStatic
    fun getPreferences(): SharedPreferences = prefs()

    @JvmStatic
    fun isLaunchMarked(): Boolean = prefs().getBoolean(KEY_LAUNCH_MARKED, false)

    @JvmStatic
    fun markLaunch() {
        prefs().edit().putBoolean(KEY_LAUNCH_MARKED, true).apply()
    }

    /**
     * True until the first launch has been marked.
     */
    @JvmStatic
    fun isFirstOpen(): Boolean = !isLaunchMarked()

    @JvmStatic
    fun isNewUser(): Boolean {
        val prefs = prefs()
        var firstRun = prefs.getLong(KEY_FIRST_RUN_TIME, 0L)
        if (firstRun == 0L) {
            firstRun = System.currentTimeMillis()
            prefs.edit().putLong(KEY_FIRST_RUN_TIME, firstRun).apply()
        }
        return System.currentTimeMillis() - firstRun < NEW_USER_MILLIS
    }
}
