package com.video.master.function.joke.helper;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear layout manager whose smooth scrolls go slower than the default (an item eases into
 * place rather than jumping).
 */
public class SlowLinearLayoutManger extends LinearLayoutManager {
    /** Milliseconds per inch of scroll; the default scroller uses 25. */
    private static final float MILLISECONDS_PER_INCH = 100f;

    public SlowLinearLayoutManger(Context context) {
        super(context);
    }

    public SlowLinearLayoutManger(Context context, int orientation) {
        super(context, orientation, false);
    }

    public SlowLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
