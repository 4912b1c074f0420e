package com.cs.bd.infoflow.sdk.core.widget.adapter.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cs.bd.infoflow.sdk.core.ad.NativeAd;
import com.cs.bd.infoflow.sdk.core.widget.adapter.SimpleRecyclerViewHolder;
import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter;

/** The row of an ad placed in a list: a frame that the ad puts its own view into. */
public class AdPlaceholderItem extends StrategyRecyclerAdapter.Strategy<NativeAd> {

    @Override
    public SimpleRecyclerViewHolder createViewHolder(Context context, LayoutInflater inflater, ViewGroup parent) {
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SimpleRecyclerViewHolder(container);
    }

    @Override
    public void bindViewHolder(SimpleRecyclerViewHolder holder, NativeAd ad, int position) {
        holder.setTag(ad);
        ad.addToView((ViewGroup) holder.getView());
    }

    @Override
    public boolean matches(Object object) {
        return object instanceof NativeAd;
    }

    @Override
    public void onItemClick(View view, int position, NativeAd ad) {
        // The ad's own view takes its clicks.
    }
}
