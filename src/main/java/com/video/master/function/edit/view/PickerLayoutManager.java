/*
 * Lays out a RecyclerView as a picker. When attached to a window, it attaches a LinearSnapHelper,
 * which settles the item nearest the centre after a fling. After every real layout and every
 * scroll step, it scales children, and fades them if enabled, by their distance from the centre.
 * When it has a RecyclerView reference and items, onMeasure sizes the list to visibleCount items
 * and pads both ends so the first and last items can reach the centre. When scrolling goes idle,
 * the snapped item and its adapter position go to the listener.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PickerLayoutManager extends LinearLayoutManager {

    private RecyclerView recyclerView;

    private int orientation;

    /**
     * Size of the adapter's first item, taken in onMeasure. Every item is assumed to have this
     * size.
     */
    private int itemWidth;

    private int itemHeight;

    /**
     * Scale, and alpha when fading, of an item whose centre is half the list's extent or more away
     * from the centre.
     */
    private float minScale = 0.5f;

    private boolean fadeEnabled = true;

    /**
     * How many item slots the measured list spans along its orientation.
     */
    private int visibleCount = -1;

    private LinearSnapHelper snapHelper = new LinearSnapHelper();

    private PickerItemSelectedListener itemSelectedListener;

    public PickerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.orientation = orientation;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The snap helper needs the RecyclerView, which is first available here.
        snapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        final int itemCount = getItemCount();
        // Scaling is applied only on the real layout pass. Pre-layout positions are temporary.
        if (itemCount < 0 || state.isPreLayout())
            return;

        switch (orientation) {
            case HORIZONTAL: {
                scaleHorizontally();
                break;
            }
            case VERTICAL: {
                scaleVertically();
                break;
            }
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        if (getItemCount() == 0 || getChildCount() == 0 || recyclerView == null) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        // Only position 0 is measured, and its size stands for all items.
        View view = recycler.getViewForPosition(0);
        measureChildWithMargins(view, widthSpec, heightSpec);
        itemWidth = view.getMeasuredWidth();
        itemHeight = view.getMeasuredHeight();
        int padding;


        switch (orientation) {
            case HORIZONTAL: {
                // Example: visibleCount 5 and itemWidth 100 give padding (4 / 2) * 100 = 200 per
                // side and a width of 500. The first item's centre is then 200 + 50 = 250, the
                // list centre. With an even count such as 4, integer division gives padding 100 in
                // a width of 400, so the first item's centre is 150, not 200.
                padding = ((visibleCount - 1) / 2) * itemWidth;
                // Items scrolled into the padding area must still be drawn.
                recyclerView.setClipToPadding(false);
                recyclerView.setPadding(padding, 0, padding, 0);
                setMeasuredDimension(itemWidth * visibleCount, itemHeight);
                break;
            }
            case VERTICAL: {
                padding = ((visibleCount - 1) / 2) * itemHeight;
                recyclerView.setClipToPadding(false);
                recyclerView.setPadding(0, padding, 0, padding);
                setMeasuredDimension(itemWidth, itemHeight * visibleCount);
                break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The snap view is the child the helper considers closest to the centre. No callback is
        // made if there is none.
        if (state == RecyclerView.SCROLL_STATE_IDLE && itemSelectedListener != null) {
            if (snapHelper != null) {
                View view = snapHelper.findSnapView(this);
                if (view != null)
                    itemSelectedListener.onItemSelected(view, getPosition(view));
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scaling runs after the scroll is applied, so it uses the positions from after this dx.
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleHorizontally();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        scaleVertically();
        return scrolled;
    }

    /**
     * The offset is capped at half the width. Example: width 500 gives a half of 250, and minScale
     * is 0.5. A centred child gets scale 1. A child centred at 375 gets 1 - 125 * 0.5 / 250 =
     * 0.75. A child centred at 600 is capped at 250 and gets 0.5.
     */
    private void scaleHorizontally() {
        float parentWidth = getWidth() / 2.0f;
        float range = (1 - minScale) * -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childWidth = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f;
            float mStartOffset = Math.min(parentWidth, Math.abs(parentWidth - childWidth));
            float scale = mStartOffset * range / parentWidth + 1;
            child.setScaleX(scale);
            child.setScaleY(scale);
            if (fadeEnabled)
                child.setAlpha(scale);
        }
    }

    /**
     * Same scaling as scaleHorizontally, measured from top and bottom against half the height.
     */
    private void scaleVertically() {
        float parentHeight = getHeight() / 2.0f;
        float range = (1 - minScale) * -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childWidth = (getDecoratedTop(child) + getDecoratedBottom(child)) / 2.0f;
            float mStartOffset = Math.min(parentHeight, Math.abs(parentHeight - childWidth));
            float scale = mStartOffset * range / parentHeight + 1;
            child.setScaleX(scale);
            child.setScaleY(scale);
            if (fadeEnabled)
                child.setAlpha(scale);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel. At 480 dpi this gives about 0.208 ms, so a 1000 px
                // scroll takes about 208 ms.
                return 100f / displayMetrics.densityDpi;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    public void setOnItemSelectedListener(PickerItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    /**
     * 滚动停止监听
     */
    public interface PickerItemSelectedListener {
        void onItemSelected(View view, int position);
    }
}
