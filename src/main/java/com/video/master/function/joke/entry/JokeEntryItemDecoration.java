/*
 * Sets the spacing around items of a two-column grid. Even adapter positions count as the left
 * column, which holds only when every item takes one span in a grid of two columns. Every item
 * gets 10dp above, and the last item also gets 13dp below. For example, position 4 gets 24dp left
 * and 4dp right, while position 5 gets 4dp left and 24dp right, leaving an 8dp gap between
 * columns. A position of -1, which RecyclerView reports for a view being removed, gives -1 % 2 =
 * -1 and is treated as the right column.
 */
package com.video.master.function.joke.entry;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cs.bd.utils.DrawUtils;

public class JokeEntryItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean isLeft = (position % 2 == 0);

        outRect.top = DrawUtils.dip2px(10f);
        if (position == parent.getLayoutManager().getItemCount() - 1) {
            outRect.bottom = DrawUtils.dip2px(13f);
        }
        if (isLeft) {//左边图片
            outRect.left = DrawUtils.dip2px(24f);
            outRect.right = DrawUtils.dip2px(4f);
        } else {//右边图片
            outRect.left = DrawUtils.dip2px(4f);
            outRect.right = DrawUtils.dip2px(24f);
        }
    }
}
