/*
 * start shows the full time at once, then a CountDownTimer rewrites the text on each one-second
 * tick until onFinish shows 00:00.
 */
package com.video.master.subscribe.ui.countdownview

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/**
 * Shows the time left as mm:ss and counts it down each second.
 */
class CountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var timer: CountDownTimer? = null

    fun start(millis: Long) {
        // Cancelling the previous timer keeps two timers from writing the text.
        timer?.cancel()
        show(millis)
        timer = object : CountDownTimer(millis, 1000L) {
            override fun onTick(millisUntilFinished: Long) = show(millisUntilFinished)

            override fun onFinish() = show(0L)
        }.start()
    }

    private fun show(millis: Long) {
        // Integer division truncates, so 65999 ms shows as "01:05". Minutes are not capped:
        // 3600000 ms shows as "60:00".
        val seconds = millis / 1000
        text = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    override fun onDetachedFromWindow() {
        // Cancelling on detach stops ticks from updating a view that has left the window.
        timer?.cancel()
        super.onDetachedFromWindow()
    }
}
