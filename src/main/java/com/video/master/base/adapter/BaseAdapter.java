/*
 * A RecyclerView adapter with a single item layout. It holds the list, creates `BaseViewHolder`s
 * and gives each bound item to the subclass's `convert`, which may receive null past the data.
 * Item clicks report the holder's current position.
 */
package com.video.master.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用RecyclerView适配器：一个布局，子类在convert中绑定数据，点击条目回调OnItemClickListener
 */
public abstract class BaseAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * May be null until the first holder is created, which fills it from the parent view.
     */
    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData;
    private OnItemClickListener onItemClickListener;

    public BaseAdapter(Context context, int layoutResId, List<T> data) {
        this.mContext = context;
        this.mLayoutResId = layoutResId;
        // A null list becomes an empty one, so the count and item lookups never meet null.
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseAdapter(List<T> data, int layoutResId) {
        this(null, layoutResId, data);
    }

    protected abstract void convert(VH helper, T item, int position);

    public void setData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * Null past the data: an adapter may report more positions than items and map each one onto
     * its data itself (the VIP tour's endless rows).
     */
    public T getItem(int position) {
        // Any position outside 0 to size - 1 returns null instead of throwing.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void remove(int position) {
        // An out-of-range position is ignored.
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        // Always creates a plain `BaseViewHolder`; a subclass that uses a holder subclass must
        // override this method, or the cast to VH fails where the holder is used.
        return (VH) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        // The position is read when the click happens, not when the item is bound, so it stays
        // correct after items move or are removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(pos);
                }
            }
        });
        // The item is null when a subclass reports more positions than there are items.
        convert(holder, getItem(position), position);
    }
}
