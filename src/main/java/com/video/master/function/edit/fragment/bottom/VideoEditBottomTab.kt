/*
 * Holds one bottom tab's icon, title, tag and flags; only isSelected can change later.
 */
package com.video.master.function.edit.fragment.bottom

class VideoEditBottomTab(val iconRes: Int, val titleRes: Int, val tag: String, isSelected: Boolean, isEnable: Boolean) {
    var isSelected: Boolean
    val isEnabled: Boolean

    init {
        this.isSelected = isSelected
        isEnabled = isEnable
    }
}
