package com.video.master.ui

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * A snap preference of -1 is SNAP_TO_START, so the target item aligns with the list's start edge.
 */
class FirstSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int {
        return -1
    }

    override fun getHorizontalSnapPreference(): Int {
        return -1
    }
}
