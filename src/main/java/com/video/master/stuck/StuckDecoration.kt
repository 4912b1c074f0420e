/*
 * Adds horizontal gaps between list items: 24 dp before the first item, 10 dp before every other
 * item, and 24 dp after the last one.
 */
package com.video.master.stuck

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.video.master.utils.DensityUtils

class StuckDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val count = parent.layoutManager?.itemCount ?: 0
        // A single item is both first and last; the first branch wins, so it gets only the 24 dp
        // left gap.
        if (position == 0) {
            outRect.left = DensityUtils.dip2px(parent.context, 24f)
        } else if (position == count - 1) {
            outRect.right = DensityUtils.dip2px(parent.context, 24f)
            outRect.left = DensityUtils.dip2px(parent.context, 10f)
        }else {
            outRect.left = DensityUtils.dip2px(parent.context, 10f)
        }
    }
}
