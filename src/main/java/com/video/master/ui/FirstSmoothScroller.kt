package com.video.master.ui

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * The target item aligns with the list's start edge.
 */
class FirstSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }

    override fun getHorizontalSnapPreference(): Int {
        return SNAP_TO_START
    }
}
