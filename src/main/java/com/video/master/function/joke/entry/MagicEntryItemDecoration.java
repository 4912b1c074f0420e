/*
 * Sets the spacing around items of a single-column list: 10dp above and 24dp on both sides for
 * every item, and 13dp below only the last one. The super call clears outRect first, so only the
 * last item gets a bottom offset.
 */
package com.video.master.function.joke.entry;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cs.bd.utils.DrawUtils;

public class MagicEntryItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.top = DrawUtils.dip2px(10f);
        int position = parent.getChildAdapterPosition(view);
        if (position == parent.getLayoutManager().getItemCount() - 1) {
            outRect.bottom = DrawUtils.dip2px(13f);
        }

        outRect.left = DrawUtils.dip2px(24f);
        outRect.right = DrawUtils.dip2px(24f);
    }
}
