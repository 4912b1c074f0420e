/*
 * Gives each cell of a grid RecyclerView its share of a fixed gap and, if a divider drawable is
 * set, paints that drawable into the gaps. getItemOffsets finds the column from the adapter
 * position and splits spaceSize so every column keeps the same content width. onDraw walks the
 * attached children by child index, paints the inner gaps first, then the outer edges the flags
 * enable. All settings come from the Builder and are copied once in the constructor.
 */
package com.video.master.function.videolist;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    /**
     * Must be positive before use, since getItemOffsets and every draw method take a modulo and
     * divide by it; the Builder leaves it at zero unless it is set.
     */
    private int spanCount;
    /**
     * Gap in pixels, used both as the offset budget for each column and as the thickness of every
     * painted strip.
     */
    private int spaceSize;

    /**
     * includeLREdge and includeTBEdge change the offsets; includeTopEdge and includeBottomEdge
     * only affect what onDraw paints.
     */
    private boolean includeLREdge;
    private boolean includeTBEdge;
    private boolean includeTopEdge;
    private boolean includeBottomEdge;


    private DividerGridItemDecoration(Builder builder) {
        divider = builder.divider;
        spanCount = builder.spanCount;
        spaceSize = builder.spaceSize;
        includeLREdge = builder.includeLREdge;
        includeTBEdge = builder.includeTBEdge;
        includeTopEdge = builder.includeTopEdge;
        includeBottomEdge = builder.includeBottomEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        // With outer edges, spanCount 3 and spaceSize 30 give left/right 30/10, 20/20 and 10/30,
        // so each item loses 40 pixels and each inner gap sums to 30; integer division can drop a
        // pixel when spaceSize is not a multiple of spanCount.
        if (includeLREdge) {
            outRect.left = spaceSize - column * spaceSize / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spaceSize / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
        } else {
            // Without outer edges the same numbers give 0/20, 10/10 and 20/0, so the outer sides
            // are flush, each item loses 20 and inner gaps still sum to 30.
            outRect.left = column * spaceSize / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spaceSize - (column + 1) * spaceSize / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
        }

        // The first row gets a top gap only here; otherwise only later rows get one, leaving no
        // space above the first row or below the last.
        if (includeTBEdge) {
            if (position < spanCount) { // top edge
                outRect.top = spaceSize;
            }
            outRect.bottom = spaceSize; // item bottom
        } else {
            if (position >= spanCount) {
                outRect.top = spaceSize; // item top
            }
        }
    }


    /**
     * 避免侧边缺失一处间距
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        if (divider == null) {
            return;
        }

        // 加载边距处理
        // 加载间距处理
        drawHorizontal(c, parent);
        drawVertical(c, parent);

        // Side edges need both includeLREdge and includeTopEdge; top and bottom strips need both
        // includeTBEdge and includeBottomEdge.
        if (includeLREdge && includeTopEdge) {
            drawSideEdges(c, parent);
        }

        if (includeTBEdge && includeBottomEdge) {
            drawTopAndBottomEdges(c, parent);
        }

    }

    /**
     * 边距位置问题
     */
    private void drawTopAndBottomEdges(Canvas c, RecyclerView parent) {

        // Rows come from child indexes: with spanCount 3, six children make children 3 to 5 the
        // last row, while seven children make child 6 the last row alone.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {

            View child = parent.getChildAt(i);

            if (i < spanCount) {

                int left = child.getLeft();
                int top = child.getTop() - spaceSize;
                // The top strip reaches one gap further right to cover the corner between columns,
                // except in the last column and at the last child of a single row shorter than
                // spanCount.
                int right = (i + 1) % spanCount == 0 || (childCount < spanCount && i == childCount - 1) ? child.getRight() : child.getRight() + spaceSize;
                int bottom = top + spaceSize;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            // 修正最后一行出现偏移
            if (childCount % spanCount == 0 && i >= spanCount * (childCount / spanCount - 1)) {
                int top = child.getBottom();//BottomEdges
                int bottom = child.getBottom() + spaceSize;
                int left = child.getLeft() - spaceSize;
                int right = (i + 1) % spanCount == 0 ? child.getRight() + spaceSize : child.getRight();


                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            } else if (i >= spanCount * (childCount / spanCount)) {
                int top = child.getBottom();//BottomEdges
                int bottom = top + spaceSize;
                int right = child.getRight();
                int left = includeTopEdge ? child.getLeft() - spaceSize : i % spanCount == 0 ? child.getLeft() : child.getLeft() - spaceSize;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

        }

    }

    /**
     * 两侧边界间距问题
     */
    private void drawSideEdges(Canvas c, RecyclerView parent) {

        // Strips from the second row on start one gap higher, filling the corner where a
        // horizontal gap meets the outer edge.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // 左间距问题

            if (i % spanCount == 0) {
                int left = child.getLeft() - spaceSize;
                int right = left + spaceSize;
                int bottom = child.getBottom();
                int top = i == 0 ? child.getTop() : child.getTop() - spaceSize;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            // 右间距问题
            if ((i + 1) % spanCount == 0) {

                int left = child.getRight();
                int right = left + spaceSize;
                int bottom = child.getBottom();
                int top = i == spanCount - 1 ? child.getTop() : child.getTop() - spaceSize;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }


    // 绘制水平间距
    private void drawHorizontal(Canvas c, RecyclerView parent) {

        // Strips outside column 0 start one gap further left, so the square where a horizontal and
        // a vertical gap cross is filled.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i >= spanCount) {
                View child = parent.getChildAt(i);

                int left = i % spanCount == 0 ? child.getLeft() : child.getLeft() - spaceSize;
                int right = child.getRight();
                int top = child.getTop() - spaceSize;
                int bottom = top + spaceSize;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    // 绘制垂直间距
    private void drawVertical(Canvas c, RecyclerView parent) {

        // Covers only the child's own height; the crossings above are painted by drawHorizontal.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if ((i % spanCount != 0)) {
                View child = parent.getChildAt(i);

                int top = child.getTop();
                int bottom = child.getBottom();
                int left = child.getLeft() - spaceSize;
                int right = left + spaceSize;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public String toString() {
        return "GridItemDecoration{" +
                "spanCount=" + spanCount +
                ", spaceSize=" + spaceSize +
                ", includeLREdge=" + includeLREdge +
                ", includeTBEdge=" + includeTBEdge +
                '}';
    }

    /**
     * Defaults are no outer spacing, both edge flags on, and a zero gap and zero spans.
     */
    public static final class Builder {
        private Drawable divider = null;
        private int spanCount;
        private int spaceSize;

        private boolean includeLREdge = false;
        private boolean includeTBEdge = false;
        private boolean includeTopEdge = true;
        private boolean includeBottomEdge = true;

        public Builder setIncludeTopEdge(boolean includeTopEdge) {
            this.includeTopEdge = includeTopEdge;
            return this;
        }

        public Builder setIncludeBottomEdge(boolean includeBottomEdge) {
            this.includeBottomEdge = includeBottomEdge;
            return this;
        }

        public Builder setIncludeLREdge(boolean includeLREdge) {
            this.includeLREdge = includeLREdge;
            return this;
        }

        public Builder setIncludeTBEdge(boolean includeTBEdge) {
            this.includeTBEdge = includeTBEdge;
            return this;
        }

        public Builder setSpaceSize(int spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public Builder setSpanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }


        public DividerGridItemDecoration build() {
            return new DividerGridItemDecoration(this);
        }

    }
}
