/*
 * Supplies the list's trailing row: it matches only the shared FOOTER object and shows a fixed
 * centred loading text that binding never changes.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.video.master.R;

/** The list's last row: a "loading more" line, shown for the FOOTER item. */
public class FooterStrategy extends StrategyRecyclerAdapter.Strategy<Object> {
    /**
     * Matched by identity, so the adapter's data must hold this very instance; another plain
     * Object is not a footer.
     */
    public static final Object FOOTER = new Object();

    @Override
    public SimpleRecyclerViewHolder createViewHolder(Context context, LayoutInflater inflater, ViewGroup parent) {
        TextView text = new TextView(context);
        text.setText(R.string.cl_infoflow_loading);
        // Padding is 24 raw pixels top and bottom, not scaled by density.
        text.setPadding(0, 24, 0, 24);
        text.setGravity(android.view.Gravity.CENTER);
        return new SimpleRecyclerViewHolder(text);
    }

    @Override
    public void bindViewHolder(SimpleRecyclerViewHolder holder, Object object, int position) {
    }

    @Override
    public boolean matches(Object object) {
        return object == FOOTER;
    }

    @Override
    public void onItemClick(View view, int position, Object object) {
    }
}
