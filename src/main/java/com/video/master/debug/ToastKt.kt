/*
 * Shows a toast with this string as its text and returns the toast, so callers can cancel it.
 */
package com.video.master.debug

import android.content.Context
import android.widget.Toast

fun String.makeToast(context: Context, duration: Int = Toast.LENGTH_SHORT): Toast {
    return Toast.makeText(context, this.toString(), duration).apply { show() }
}
