/*
 * Turns the generic confirm dialog into a two-way choice. The cancel button carries the
 * cartoon_area_all text and the confirm button the cartoon_area_face text, and a click reaches
 * listener as onResult with false or true. listener is read at click time, so it can be set at any
 * point before a button is pressed.
 */
package com.video.master.function.template.clip

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.widget.RelativeLayout
import com.video.master.R
import com.video.master.common.ui.dialog.CommonConfirmDialog

class CartoonAreaDialog(act: Activity) : CommonConfirmDialog(act) {
    var listener: AreaSelectListener? = null

    /**
     * There is no extra content view, so the dialog is only a title and two buttons.
     */
    override fun initContent(layout: RelativeLayout) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(R.string.cartoon_area_select)
        setCancelText(R.string.cartoon_area_all)
        setConfirmText(R.string.cartoon_area_face)
        setConfirmTextColor(Color.parseColor("#238BFF"))
        // The bridge to listener is installed only when no ConfirmListener was set before
        // onCreate. If a caller set one first, that one handles the buttons and listener is never
        // called.
        if (confirmListener == null) {
            setConfirmListener(object : CommonConfirmDialog.ConfirmListener {
                // A back press reports no result.
                override fun onBack() {}
                override fun onCancel() {
                    if (null != listener) {
                        listener!!.onResult(this@CartoonAreaDialog, false)
                    }
                }

                override fun onConfirm() {
                    if (null != listener) {
                        listener!!.onResult(this@CartoonAreaDialog, true)
                    }
                }
            })
        }
    }

    interface AreaSelectListener {
        fun onResult(dialog: CommonConfirmDialog?, result: Boolean)
    }
}
