/*
 * Binds MagicVideoListData items to MagicListViewHolder rows for MagicFragment. Each holder is
 * added to the holders list the first time it is bound and is never removed here, so resumeHolders
 * and pauseHolders reach every holder bound so far, whether it is on screen or not. The click
 * listener field is read only when a click happens, so a listener set after binding still receives
 * clicks.
 */
package com.video.master.function.joke.entry;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.function.magicvideo.entity.MagicVideoListData;

import java.util.ArrayList;
import java.util.List;

public class MagicListRecyclerAdapter extends RecyclerView.Adapter<MagicListViewHolder> {
    private ItemClickListener listener;
    private List<MagicVideoListData> items;
    private ArrayList<MagicListViewHolder> holders = new ArrayList<>();
    private final MagicFragment fragment;

    public MagicListRecyclerAdapter(MagicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(@NonNull MagicListViewHolder holder, int position) {
        MagicVideoListData data = items.get(position);
        // Holders are rebound as they scroll, so the contains check keeps each one in the list
        // only once; the check is a linear scan.
        if (!holders.contains(holder)) {
            holders.add(holder);
        }
        holder.bind(position, data);
        // A new listener is attached on every bind and captures this bind's data, so a recycled
        // holder reports the item it currently shows.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(data);
            }
        });
    }

    @NonNull
    @Override
    public MagicListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The fragment is passed on so each holder can read its resumed flag.
        return new MagicListViewHolder(fragment, viewGroup);
    }

    /**
     * Keeps the caller's list reference and redraws every row.
     */
    public void setItems(List<MagicVideoListData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    void resumeHolders() {
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).startGif();
        }
    }

    void pauseHolders() {
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).stopGif();
        }
    }

    public interface ItemClickListener {
        void onItemClick(MagicVideoListData data);
    }
}
