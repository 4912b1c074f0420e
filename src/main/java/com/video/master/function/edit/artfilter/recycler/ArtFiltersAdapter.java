/*
 * RecyclerView adapter for effect items. It keeps its own copy of the list and sends clicks to the
 * listener with the live position. Partial redraws use an int payload: notifyFilterPayload sends
 * it, and the three-argument onBindViewHolder passes the first payload to the view holder, where 0
 * means a full bind.
 */
package com.video.master.function.edit.artfilter.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.function.edit.artfilter.effect.EffectItem;
import com.video.master.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

public class ArtFiltersAdapter extends RecyclerView.Adapter<ArtFiltersViewHolder> {

    private List<EffectItem> filters = new ArrayList<>();

    /**
     * This list is never filled, so the two-argument bind always reaches the view holder with
     * payload 0, a full bind.
     */
    private List<Object> payloads = new ArrayList<>();

    private LayoutInflater inflater;
    private LifecycleOwner lifecycleOwner;
    private OnFilterClickListener listener;


    public ArtFiltersAdapter(Fragment fragment) {
        lifecycleOwner = fragment;
    }

    /**
     * Returns the live internal list, so any change made to it needs a matching notify call.
     */
    public List<EffectItem> getFilters() {
        return filters;
    }

    @Override
    public void onBindViewHolder(@NonNull ArtFiltersViewHolder holder, int position) {
        onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull ArtFiltersViewHolder holder, int position, @NonNull List<Object> payloads) {
        int payloadInt = 0;
        if (!payloads.isEmpty()) {
            // Only the first payload is read, and it is cast to int, so every payload must be an
            // Integer. RecyclerView passes an empty list when it wants a full rebind, which maps
            // to 0.
            payloadInt = (int) payloads.get(0);
        }
        holder.bind(filters.get(position), payloadInt);
    }

    @NonNull
    @Override
    public ArtFiltersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AutoSizeCompat.autoConvertDensityOfGlobal(parent.getResources());
        // The inflater is created again from the parent's context on every call, not once in the
        // constructor.
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_holder_art_filter_item, parent, false);
        ArtFiltersViewHolder holder = new ArtFiltersViewHolder(view, lifecycleOwner);
        holder.itemView.setOnClickListener((v) -> {
            if (listener != null) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onFilterClick(position, filters.get(position));
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(filters);
    }

    /**
     * Clears the list and then copies from the argument, so the caller can change its own list
     * later without touching the adapter.
     */
    public void setFilters(List<EffectItem> filters) {
        this.filters.clear();
        this.filters.addAll(filters);
        notifyDataSetChanged();
    }

    public void setOnFilterClickListener(OnFilterClickListener listener) {
        this.listener = listener;
    }

    public void notifyFilterPayload(EffectItem item, int payload) {
        if (filters == null) {
            return;
        }
        // indexOf matches by equals. An item that is not in the list does nothing, while a found
        // one, for example with payload 2, redraws only that row's selection state.
        int position = filters.indexOf(item);
        if (position < 0) {
            return;
        }
        notifyItemChanged(position, payload);
    }

    public interface OnFilterClickListener {
        void onFilterClick(int pos, EffectItem filter);
    }
}
