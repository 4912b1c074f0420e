/*
 * Spaces items in a two-span staggered grid. The left span gets a 24dp outer left margin and a
 * 6.5dp inner right gap, and the right span mirrors this. Every item gets 10dp on top, and items
 * in the last row also get 10dp at the bottom.
 */
package com.video.master.stuck

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.video.master.utils.DensityUtils

class TemplateDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val itemCount = parent.layoutManager?.itemCount ?: 0
        val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
        if (layoutParams.spanIndex == 0) {
            outRect.left = DensityUtils.dp2px(parent.context, 24f)
            outRect.right = DensityUtils.dp2px(parent.context, 6.5f)
        } else {

            outRect.right = DensityUtils.dp2px(parent.context, 24f)
            outRect.left = DensityUtils.dp2px(parent.context, 6.5f)
        }

        outRect.top = DensityUtils.dp2px(parent.context, 10f)

        // 最后一行的条目加底部间距
        if (itemCount%2 == 0) {
            if (position == itemCount - 1 || position == itemCount - 2) {
                outRect.bottom = DensityUtils.dp2px(parent.context, 10f)
            }
        } else {
            if (position == itemCount - 1) {
                outRect.bottom = DensityUtils.dp2px(parent.context, 10f)
            }
        }
    }


}
