/*
 * Shows a full-screen, undimmed dialog that reports a failed purchase. Building it posts a
 * not-purchased SubscribeRequest on the event bus and queues its own dismissal two seconds later.
 * The queued dismissal is dropped when the dialog leaves the window, and show() does nothing while
 * the owning activity is finishing.
 */
package com.video.master.subscribe.ui

import android.app.Activity
import android.os.Handler
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.library.gppay.bean.PurchaseState
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.application.EventBusHelper
import com.video.master.common.ui.dialog.BaseDialog
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.subscribe.model.SubscribeRequest

class SubscribeFailDialog
constructor(activity: Activity, cancelable: Boolean = false) : BaseDialog(activity, cancelable) {
    private val handler = Handler()

    init {
        setContentView(R.layout.dialog_subscribe_fail)
        setFullScreen()
        // This is posted from the constructor, so the event goes out even when show() later skips
        // displaying the dialog.
        EventBusHelper.postEvent(SubscribeRequest(PurchaseState.NotPurchase))
        handler.postDelayed({
            dismiss()
        }, 2000L)
    }

    private fun setFullScreen() {
        val window = getWindow()
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            val attr = window.attributes
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT
            attr.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.setAttributes(attr)
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    fun setDescription(desc: String) {
        findViewById<SpecifiedBoldTextView>(ResourceIds.describe).text = desc
    }

    override fun onDetachedFromWindow() {
        // Drops the pending dismiss so it cannot run after the dialog is detached.
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    override fun show() {
        if (!activity.isFinishing) {
            super.show()
        }
    }
}
