/*
 * Keeps a page's screen on through the window's FLAG_KEEP_SCREEN_ON flag. The flag is cleared on
 * release, or three seconds after the last refresh by a main-looper message. It is set and cleared
 * only when keepScreenOn changes state.
 */
package com.video.master.function.edit.render

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.WindowManager
import java.lang.ref.WeakReference

class ScreenWakeLock(activity: Activity) {

    companion object {
        private const val MESSAGE_WHAT: Int = 1
        private const val DELAY_MS: Long = 3000L
    }

    /**
     * 当前页面Activity
     */
    private val activityRef = WeakReference<Activity>(activity)

    /**
     * 屏幕常亮状态
     */
    private var keepScreenOn: Boolean = false

    /**
     * 延迟到期后取消屏幕常亮
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MESSAGE_WHAT) {
                keepScreenOn = false
                // The Activity is held only weakly, so once it is collected this and the other
                // window calls are skipped.
                activityRef.get()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    /**
     * 重新计时，3秒后取消屏幕常亮
     */
    fun refresh() {
        // Nothing is scheduled while the flag is off; after a timeout, acquire must run again
        // before refresh has any effect.
        if (keepScreenOn) {
            handler.removeMessages(MESSAGE_WHAT)
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT, DELAY_MS)
        }
    }

    /**
     * 设置屏幕常亮
     */
    fun acquire() {
        if (!keepScreenOn) {
            keepScreenOn = true
            activityRef.get()?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            // A repeat acquire cancels a pending timeout, so the screen stays on until the next
            // refresh or release.
            handler.removeMessages(MESSAGE_WHAT)
        }
    }

    /**
     * 解锁屏幕常亮
     */
    fun release() {
        handler.removeMessages(MESSAGE_WHAT)
        if (keepScreenOn) {
            keepScreenOn = false
            activityRef.get()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
