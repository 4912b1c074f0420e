package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Rows that are ready-made views (the shop entry, the bring row): each is shown in a frame as it is. */
public class BringStrategyAdapter extends StrategyRecyclerAdapter.Strategy<View> {

    @Override
    public SimpleRecyclerViewHolder createViewHolder(Context context, LayoutInflater inflater, ViewGroup parent) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SimpleRecyclerViewHolder(frame);
    }

    @Override
    public void bindViewHolder(SimpleRecyclerViewHolder holder, View view, int position) {
        ViewGroup frame = (ViewGroup) holder.getView();
        if (view.getParent() == frame) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frame.removeAllViews();
        frame.addView(view);
    }

    @Override
    public boolean matches(Object object) {
        return object instanceof View;
    }

    @Override
    public void onItemClick(View view, int position, View object) {
        // The row's own views take their clicks.
    }
}
