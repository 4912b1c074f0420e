/*
 * Turns ItemTouchHelper drag and swipe gestures on a RecyclerView into ItemTouchListener calls.
 * getMovementFlags picks the allowed directions from the layout manager. onMove and onSwiped pass
 * adapter positions to the listener so it changes its data. onSelectedChanged and clearView tell
 * an ActionModeListener holder when a drag starts and when the gesture ends.
 */
package com.video.master.function.videolist.adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private ItemTouchListener listener;

    public SimpleItemTouchHelperCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The grid check must come first because GridLayoutManager extends LinearLayoutManager. A
        // grid allows dragging in all four directions and no swiping.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            // Linear lists also allow swiping toward start or end, which reaches onSwiped. Any
            // other layout manager gets 0, which turns off both gestures.
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        } else {
            return 0;
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // If either row's view type is 0 or 2, the listener is not called and false reports that
        // no move happened.
        if (target.getItemViewType() == 0 || target.getItemViewType() == 2 || viewHolder.getItemViewType() == 0 || viewHolder
            .getItemViewType() == 2) {
            return false;
        }
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs when the gesture ends, so a holder that lit itself when the drag began clears its
        // highlight here.
        if (viewHolder instanceof ActionModeListener) {
            ((ActionModeListener) viewHolder).onActionModeEnd();
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start of a drag triggers the highlight. In the idle state the holder passed in
        // is null, and the instanceof check skips it.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ActionModeListener) {
            ((ActionModeListener) viewHolder).onActionModeStart();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }
}
