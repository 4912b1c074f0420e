/*
 * Holds one tool entry: its icon, its title, the tag used to recognise it, and a mutable enabled
 * flag.
 */
package com.video.master.function.edit.common.tools

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class CommonToolsData(
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
    val tag: String,
    var enable: Boolean = true
)
