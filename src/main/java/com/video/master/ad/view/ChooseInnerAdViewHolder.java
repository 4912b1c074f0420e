/*
 * RecyclerView holder whose item is inflated from layout_inner_ad_item, using the passed view only
 * as the parent for layout params, not attaching to it.
 */
package com.video.master.ad.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;

public class ChooseInnerAdViewHolder extends RecyclerView.ViewHolder {
    private Context context;

    public ChooseInnerAdViewHolder(View view) {
        // The passed view must be a ViewGroup; any other view makes the cast throw
        // ClassCastException.
        super(LayoutInflater.from(view.getContext()).inflate(R.layout.layout_inner_ad_item, (ViewGroup) view, false));
        this.context = view.getContext();
    }
}
