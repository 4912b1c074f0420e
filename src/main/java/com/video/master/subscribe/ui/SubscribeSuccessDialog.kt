/*
 * Shows a full-screen dialog after a successful purchase. Its OK button and the back key share one
 * closing path: it posts a Purchased SubscribeRequest carrying the entrance, dismisses the dialog
 * and finishes the host activity. Callers set the entrance through setEntrance before the user
 * closes the dialog; otherwise the event carries DEBUG_TOOLS.
 */
package com.video.master.subscribe.ui

import android.app.Activity
import android.text.Html
import android.view.Gravity
import android.view.ViewGroup
import com.library.gppay.bean.PurchaseState
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.application.EventBusHelper
import com.video.master.common.ui.dialog.BaseDialog
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.model.SubscribeRequest

class SubscribeSuccessDialog
constructor(activity: Activity, cancelable: Boolean = false) : BaseDialog(activity, cancelable) {
    init {
        setContentView(R.layout.dialog_subscribe_success)
        setFullScreen()

        val describeTextView = findViewById<SpecifiedLightTextView>(ResourceIds.describe)
        // Html.fromHtml renders the markup in the string resource, so tags in it appear as
        // styling.
        describeTextView.text = Html.fromHtml(
            getString(R.string.subscribe_dialog_success_title),
        )

        findViewById<ZoomFrameLayout>(ResourceIds.buttonOk).resetScroller()
        findViewById<ZoomFrameLayout>(ResourceIds.buttonOk).setOnClickListener {
            closeAndFinish()
        }
    }

    // This is read only in closeAndFinish, so the value set at any point before closing is the one
    // the event carries.
    private var entrance: SubscribeEntrance = SubscribeEntrance.DEBUG_TOOLS

    private fun closeAndFinish() {
        EventBusHelper.postEvent(SubscribeRequest(PurchaseState.Purchased, entrance))
        dismiss()
        activity.finish()
    }

    private fun setFullScreen() {
        val window = getWindow()
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            val attr = window.attributes
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT
            attr.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.setAttributes(attr)
        }
    }

    fun setEntrance(entrance: SubscribeEntrance) {
        this.entrance = entrance
    }

    // The back key goes through the same close path as the OK button, so the event is posted and
    // the activity finishes on back as well.
    override fun onBackPressed() {
        super.onBackPressed()
        closeAndFinish()
    }

    override fun show() {
        if (!activity.isFinishing) {
            super.show()
        }
    }
}
