/*
 * Binds FaceJokeListData items to FaceJokeListViewHolder rows for FunnyFaceFragment and passes row
 * clicks to one listener. Every holder it binds is remembered, so pauseGifs and resumeGifs can
 * pause or resume all cover animations at once.
 */
package com.video.master.function.joke.entry;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.function.joke.entity.FaceJokeListData;

import java.util.ArrayList;
import java.util.List;

public class FaceJokeListRecyclerAdapter extends RecyclerView.Adapter<FaceJokeListViewHolder> {
    private final FunnyFaceFragment fragment;
    private List<FaceJokeListData> data;
    private OnItemClickListener listener;
    private List<FaceJokeListViewHolder> viewHolders = new ArrayList<>();

    public FaceJokeListRecyclerAdapter(FunnyFaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(@NonNull FaceJokeListViewHolder holder, int position) {
        FaceJokeListData faceJokeListData = data.get(position);
        // contains keeps each holder in the list once even though it is bound many times, so the
        // list covers every holder bound so far.
        if (!viewHolders.contains(holder)) {
            viewHolders.add(holder);
        }
        holder.bind(position, faceJokeListData);
        // The lambda captures this position's item, so rebinding a recycled holder replaces its
        // listener with one for the new item. A click is dropped while no listener is set.
        holder.itemView.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onItemClick(faceJokeListData);
            }
        });
    }

    @NonNull
    @Override
    public FaceJokeListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FaceJokeListViewHolder(fragment, parent);
    }

    public void setData(List<FaceJokeListData> data) {
        this.data = data;
        // The given list reference is kept as it is, and the whole list is redrawn.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Returns zero before setData, so the list can be attached while still empty.
        return data == null ? 0 : data.size();
    }

    void pauseGifs() {
        for (int i = 0; i < viewHolders.size(); i++) {
            viewHolders.get(i).stopGif();
        }
    }

    void resumeGifs() {
        for (int i = 0; i < viewHolders.size(); i++) {
            viewHolders.get(i).startGif();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(FaceJokeListData data);

    }
}
