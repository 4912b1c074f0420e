/*
 * A view holder that looks each child view up by id once and caches it. Its chainable setters set
 * the visibility, text or background of a child, and it can also hold the music item it shows.
 */
package com.video.master.base.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用ViewHolder：按id缓存子View
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Maps a view id to its view, so `findViewById` runs once per id for each holder.
     */
    private final SparseArray<View> views = new SparseArray<>();
    /** The music item this holder shows now. */
    private Object musicItem;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        // A stored null still reads as a miss, so an id missing from the layout is looked up again
        // on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public BaseViewHolder setVisible(int viewId, boolean visible) {
        // Hidden views become GONE, not INVISIBLE, so they also give up their space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public BaseViewHolder setMusicItem(Object item) {
        musicItem = item;
        return this;
    }

    public BaseViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }
}
