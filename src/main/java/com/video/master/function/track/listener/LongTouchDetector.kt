/*
 * Turns a view's raw touch stream into long-press, long-drag, double-tap and plain-tap callbacks
 * for subclasses. ACTION_DOWN posts a delayed message to a main-looper Handler. If that message
 * fires before the finger moves more than 3 pixels or lifts, handleMessage marks a long press, and
 * later moves and the up go to onLongDrag and onLongPressEnd. A down soon after a plain tap's up
 * instead starts a double-tap drag that ends in onDragEnd. The flags isLongPressed, isDragging and
 * isTouchValid carry the gesture state between onTouch and handleMessage.
 */
package com.video.master.function.track.listener

import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View

/**
 * longPressTimeout is the delay in milliseconds before the pending down message turns the gesture
 * into a long press.
 */
internal abstract class LongTouchDetector(private val longPressTimeout: Int) : View.OnTouchListener, Handler.Callback {
    private var isLongPressed = false
    private var isDragging = false
    /**
     * Event time of the last plain tap's ACTION_UP, reset to 0 once a double tap consumes it.
     */
    private var lastTapTime = 0L

    private val timerHandler by lazy {
        // This class is the callback, so delayed messages come back through handleMessage on the
        // main thread.
        Handler(Looper.getMainLooper(), this)
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_TIME_UP -> {
                isLongPressed = true
                // If the subclass returns false, isTouchValid makes onTouch return false for the
                // rest of this gesture.
                isTouchValid = onLongPressDetected(msg.obj as MotionEvent)
            }
        }
        return true
    }

    private var isTouchValid = true
    private var downPoint = PointF()
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        val action = event.action and MotionEvent.ACTION_MASK
        val eventX = event.rawX
        val eventY = event.rawY
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                isTouchValid = true
                isLongPressed = false
                // Raw screen coordinates are kept so the move check is not affected by the view
                // itself moving.
                downPoint[eventX] = eventY
                // Drops a long-press timer still pending from an earlier gesture.
                timerHandler.removeMessages(MSG_TIME_UP)
                // Example: with a previous up at 800 ms, a down at 1000 ms gives 200 < 250, so it
                // counts as a double tap and no long-press timer starts.
                if (event.eventTime - lastTapTime < DOUBLE_CLICK_TIME_GAP) {
                    lastTapTime = 0
                    isDragging = true
                    onDoubleTap(event)
                } else {
                    onTouchDown()
                    val message = Message.obtain()
                    message.what = MSG_TIME_UP
                    // A copy is posted because the framework reuses the original event after
                    // onTouch returns.
                    message.obj = MotionEvent.obtain(event)
                    timerHandler.sendMessageDelayed(message, longPressTimeout.toLong())
                }
            }
            MotionEvent.ACTION_MOVE -> if (!isTouchValid) {
                return false
            } else if (isDragging) {
                // Moves during a double-tap drag are consumed with no callback.
                return true
            } else if (isLongPressed) {
                onLongDrag(event)
            } else {
                val dx = Math.abs(downPoint.x - eventX)
                val dy = Math.abs(downPoint.y - eventY)
                // More than 3 raw pixels on either axis cancels the long press and gives the move
                // up.
                if (dx > 3 || dy > 3) {
                    timerHandler.removeMessages(MSG_TIME_UP)
                    return false
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (!isTouchValid) {
                timerHandler.removeMessages(MSG_TIME_UP)
                return false
            } else if (isLongPressed) {
                isLongPressed = false
                onLongPressEnd(event)
            } else {
                timerHandler.removeMessages(MSG_TIME_UP)
                // Only a real ACTION_UP that ends a plain tap can start the next double tap.
                if (action == MotionEvent.ACTION_UP && !isDragging) {
                    lastTapTime = event.eventTime
                }
                if (isDragging) {
                    isDragging = false
                    // If the subclass handles the drag end by returning true, onTouchEnd is
                    // skipped.
                    if (onDragEnd(event)) {
                        return true
                    }
                }
                onTouchEnd(action == MotionEvent.ACTION_CANCEL)
            }
            else -> return false
        }
        return true
    }

    protected abstract fun onLongPressDetected(event: MotionEvent?): Boolean
    protected abstract fun onLongPressEnd(event: MotionEvent?)
    abstract fun onLongDrag(event: MotionEvent?)
    abstract fun onTouchEnd(isCancel: Boolean)
    protected abstract fun onTouchDown()
    open fun onDoubleTap(event: MotionEvent) {}
    open fun onDragEnd(event: MotionEvent): Boolean {
        return false
    }

    companion object {
        private const val MSG_TIME_UP = 1000
        private const val DOUBLE_CLICK_TIME_GAP: Long = 250
    }
}
