/*
 * Pager adapter whose items are ready-made views shown as the pages themselves; decorateView lets
 * subclasses adjust each view the first time it is placed.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class ViewViewPagerAdapter extends BaseViewPagerAdapter {

    public ViewViewPagerAdapter(View... items) {
        super(items);
    }

    @NonNull
    @Override
    protected View createView(Context context, LayoutInflater inflater, ViewGroup container, int position, Object item) {
        View view = (View) item;
        // The return value is discarded, so overrides must change the given view in place.
        decorateView(context, inflater, container, position, view);
        return view;
    }

    @NonNull
    protected View decorateView(Context context, LayoutInflater inflater, ViewGroup container, int position, View view) {
        return view;
    }
}
