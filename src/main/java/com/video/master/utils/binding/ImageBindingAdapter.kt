/*
 * Lets data-binding layouts set an ImageView drawable through an imgResId resource-id attribute.
 */
package com.video.master.utils.binding

import android.widget.ImageView
import androidx.databinding.BindingAdapter

object ImageBindingAdapter {
    @JvmStatic
    @BindingAdapter("imgResId")
    fun setImageResId(view: ImageView, imgResId: Int) {
        view.setImageResource(imgResId)
    }
}
