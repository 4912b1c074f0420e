/*
 * RecyclerView adapter over an in-memory list that creates holders through an abstract factory and
 * binds each one by passing its item and view type to onBindItem. On the first onCreateViewHolder
 * it captures the context and inflater and calls onInitialize once. It registers itself as the
 * click and long-click listener on each holder's root, tagging the root with the holder so a click
 * resolves to the holder's current adapter position before reaching the listeners. Item additions
 * notify only the inserted range.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cs.bd.infoflow.sdk.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 是一个高度可扩展的{@link RecyclerView.Adapter},基于ViewHolder模式
 * <br>这个Adapter会处理:
 * <ul>
 * <li>{@link OnItemClickListener}
 * <li>{@link OnItemLongClickListener}
 * </ul>
 * <br>要扩展请实现
 * <ul>
 * <li>{@link SimpleRecyclerAdapter#onCreateItemViewHolder(LayoutInflater, ViewGroup, int)}
 * <li>{@link SimpleRecyclerAdapter#onBindItem(SimpleRecyclerViewHolder, int, Object, int)}
 * <li>{@link SimpleRecyclerAdapter#onInitialize(ViewGroup)}(获得{@link Context}后的初始化方法)
 * </ul>
 * 通过override{@link SimpleRecyclerAdapter#getItemViewType(int)}来修改ViewType
 */
public abstract class SimpleRecyclerAdapter<Item> extends RecyclerView.Adapter<SimpleRecyclerViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {
    private final ArrayList<Item> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private RecyclerView recyclerView;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public SimpleRecyclerAdapter() {

    }

    public void addAllItems(Item... items) {
        if (items != null) {
            // Collections.addAll returns false for an empty array, so no notify runs then. With 3
            // items and 2 added, the range starts at 5 - 2 = 3 with a count of 2.
            if (Collections.addAll(this.items, items))
                notifyItemRangeInserted(this.items.size() - items.length, items.length);
        }
    }

    @SuppressWarnings({"unused", "SuspiciousMethodCalls"})
    public void addItems(Collection<? extends Item> items) {
        // When the list is added to itself, the copy keeps the original count: with 4 items the
        // range is start 4, count 4, whereas reading the live list after the add would give 8.
        if (this.items == items) {
            @SuppressWarnings("unchecked")
            Collection<Item> clone = (Collection<Item>) this.items.clone();
            items = clone;
        }
        if (items != null && this.items.addAll(items)) {
            notifyItemRangeInserted(this.items.size() - items.size(), items.size());
        }
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressWarnings("WeakerAccess")
    public Context getContext() {
        return context;
    }

    public Item getItemSafe(int position) {
        return CollectionUtils.get(items, position);
    }

    protected List<Item> getItems() {
        return items;
    }

    public void insertItem(int position, Item item) {
        this.items.add(position, item);
        notifyItemInserted(position);
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public final void onBindViewHolder(SimpleRecyclerViewHolder holder, int position) {
        onBindItem(holder, position, getItem(position), getItemViewType(position));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so listeners receive the RecyclerView as their parent argument; it stays null until
        // the adapter is attached.
        this.recyclerView = recyclerView;
    }

    @CallSuper
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof RecyclerView.ViewHolder) {
            // The tag is the holder set in onCreateViewHolder. getAdapterPosition returns -1
            // (NO_POSITION) when the holder has no current position, for example after its item
            // was removed, so such clicks are dropped.
            int position = ((RecyclerView.ViewHolder) tag).getAdapterPosition();
            if (position >= 0)
                dispatchClick(v, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof RecyclerView.ViewHolder) {
            int position = ((RecyclerView.ViewHolder) tag).getAdapterPosition();
            if (position >= 0)
                return dispatchLongClick(v, position);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    protected abstract void onBindItem(SimpleRecyclerViewHolder holder, int position, Item item, int viewType);

    @NonNull
    protected abstract SimpleRecyclerViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    @Override
    public final SimpleRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context doubles as a first-call flag, so onInitialize runs once, before the first
        // subclass holder is created.
        if (context == null) {
            this.context = parent.getContext();
            this.inflater = LayoutInflater.from(context);
            onInitialize(parent);
        }
        SimpleRecyclerViewHolder result = onCreateItemViewHolder(inflater, parent, viewType);
        final View resultRoot = result.itemView;
        if (resultRoot instanceof AdapterView
                || resultRoot instanceof RecyclerView
                || resultRoot instanceof ViewPager) {
            // 这些view自己处理item点击，不设置监听
        } else {
            resultRoot.setTag(result);
            // Clickability is read only here at creation, so changing it on the holder later
            // neither adds nor removes the listener.
            if (result.isClickable()) {
                result.itemView.setOnClickListener(this);
            }
            if (result.isLongClickable()) {
                result.itemView.setOnLongClickListener(this);
            }
        }
        return result;
    }

    protected void dispatchClick(View v, int position) {
        if (clickListener != null)
            clickListener.onItemClick(recyclerView, v, position);
    }

    protected boolean dispatchLongClick(View v, int position) {
        // Reports the press as consumed only when a listener exists and returns true.
        return longClickListener != null && longClickListener.onItemLongClick(recyclerView, v, position);
    }

    /**
     * Hook called once with the first parent, after the context and inflater are set.
     */
    protected void onInitialize(ViewGroup parent) {
    }

    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, View v, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(ViewGroup parent, View v, int position);
    }
}
