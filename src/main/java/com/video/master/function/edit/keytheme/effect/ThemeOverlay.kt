/*
 * A key theme with index -1 whose show, progress and hide callbacks do nothing.
 */
package com.video.master.function.edit.keytheme.effect

import android.content.Context

class ThemeOverlay(context: Context) : KeyTheme(context) {

    init {
        index = -1
    }

    override fun onShow() {

    }

    override fun onProgress(progress: Int) {

    }

    override fun onHide() {

    }

}
