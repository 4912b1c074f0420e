/*
 * Backs a reorderable strip of video thumbnails held in an ArrayList of ThumbnailBean. As the
 * ItemTouchListener, it removes or moves list entries and reports each change with the matching
 * notify call, which keeps the list and the RecyclerView in step. Each bound row loads its
 * thumbnail with Glide, shows its duration, sends delete taps to ItemClickListener and starts a
 * drag through DragStartListener on long press. DragViewHolder paints or clears its selection
 * overlay when a drag begins or ends.
 */
package com.video.master.function.videolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.function.home.ThumbnailBean;

import java.util.ArrayList;

public class VideoDragAdpater extends RecyclerView.Adapter<VideoDragAdpater.DragViewHolder> implements ItemTouchListener {

    private ArrayList<ThumbnailBean> items;
    private DragStartListener dragListener;
    private ItemClickListener clickListener;

    private Context context;

    @Override
    public void onItemDismiss(int position) {
        // The entry is removed before notifying, so the RecyclerView sees a count one lower,
        // matching the removal it is told about.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The dragged entry is moved to the target slot. notifyItemMoved moves the dragged row to
        // the target slot.
        items.add(toPosition, items.remove(fromPosition));
        // For [A, B, C] moving 0 to 2, removing A leaves [B, C], and inserting at 2 gives [B, C,
        // A], which is the same shift notifyItemMoved(0, 2) applies to the rows.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public interface ItemClickListener {

        void onDeleteClick(int position);
    }

    @Override
    public void onBindViewHolder(DragViewHolder holder, int position) {
        // Both lookups use the holder's current adapter position rather than the position
        // parameter.
        Glide.with(context).load(items.get(holder.getAdapterPosition()).getPath()).into(holder.thumbnail);
        holder.durationText.setText(items.get(holder.getAdapterPosition()).getDurationText());

        // Clickability is restored on every bind because the click handler turns it off, which
        // ignores further taps on that row until it is bound again.
        holder.deleteButton.setClickable(true);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.setClickable(false);

                if (clickListener != null) {
                    // The holder's position is read at tap time, so the callback gets the row's
                    // current index even if rows moved after binding.
                    clickListener.onDeleteClick(holder.getAdapterPosition());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Hands the holder to the drag listener. Returning false leaves the long click
                // unconsumed.
                dragListener.onStartDrag(holder);
                return false;
            }
        });
    }

    @Override
    public DragViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.videolist_item_drag_video, parent, false);
        return new DragViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public static class DragViewHolder extends RecyclerView.ViewHolder implements ActionModeListener {

        public ImageView thumbnail;
        public ImageView deleteButton;
        public TextView durationText;
        public View selectedView;

        @Override
        public void onActionModeEnd() {
            // Clearing the background removes the color set in onActionModeStart.
            selectedView.setBackground(null);
        }

        @Override
        public void onActionModeStart() {
            // The color is resolved through the application context, because the static holder
            // keeps no context of its own.
            selectedView.setBackgroundColor(ContextCompat.getColor(WowApplication.getApplication(),R.color.video_item_select_color));
        }

        /**
         * Private, so holders are built only by onCreateViewHolder, which inflates the drag item
         * layout these ids are looked up in.
         */
        private DragViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.video_list_drag_video_img);
            deleteButton = itemView.findViewById(R.id.video_list_drag_video_delete);
            durationText = itemView.findViewById(R.id.video_list_drag_video_duration);
            selectedView = itemView.findViewById(R.id.video_list_drag_view_selected);
        }
    }
}
