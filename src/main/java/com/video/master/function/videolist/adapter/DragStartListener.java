/*
 * Callback asking a listener to begin dragging the given RecyclerView row.
 */
package com.video.master.function.videolist.adapter;

import androidx.recyclerview.widget.RecyclerView;

public interface DragStartListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
