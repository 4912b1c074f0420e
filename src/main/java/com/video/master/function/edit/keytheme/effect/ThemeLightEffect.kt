package com.video.master.function.edit.keytheme.effect

import android.content.Context

/**
 * The light effect theme (18545). This build holds none of its filters, so it draws with none:
 * it shows and hides what it has and keeps its spans.
 */
class ThemeLightEffect(context: Context) : KeyTheme(context) {
    override fun getThemeType(): Int = 18545

    override fun onShow() {
        for (filter in filterGroups) filter.setVisible(true)
    }

    override fun onProgress(progress: Int) {
        // the theme's look does not change with the play position
    }

    override fun onHide() {
        for (filter in filterGroups) filter.setVisible(false)
    }
}
