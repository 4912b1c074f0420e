/*
 * Callback for moving an item between positions or dismissing one item.
 */
package com.video.master.function.videolist.adapter;

public interface ItemTouchListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
