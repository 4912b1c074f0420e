/*
 * ViewHolder that caches child lookups by id and carries its own tag plus clickability flags,
 * which the adapter reads when it wires listeners. It also offers helpers that rewrite the item
 * view's width or height in its layout params.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义的一个{@link RecyclerView.ViewHolder},
 * 通过{@link #findView(int)}缓存查找到的{@link View}
 */
public class SimpleRecyclerViewHolder extends RecyclerView.ViewHolder {
  private final View view;
  private final SparseArray<View> views = new SparseArray<>();
  /**
   * Separate from the item view's View tag, which the adapter sets to the holder itself.
   */
  private     Object          tag;
  private     boolean         clickable = true; // 默认可以点击的
  private     boolean         longClickable = true;

  public SimpleRecyclerViewHolder(View view) {
    super(view);
    this.view = view;
  }

  public Object getTag() {
    return tag;
  }

  @SuppressWarnings({"unused", "unchecked"})
  public <V extends View> V getView() {
    return (V) view;
  }

  @SuppressWarnings({"unused", "unchecked"})
  public <V extends View> V findView(int id) {
    V view = (V) views.get(id);
    if (view == null) {
      // A miss stores null, which SparseArray reads back as absent, so a later call searches
      // again.
      view = (V) this.view.findViewById(id);
      views.put(id, view);
    }
    return view;
  }

  public boolean isClickable() {
    return clickable;
  }

  public boolean isLongClickable() {
    return longClickable;
  }

  @SuppressWarnings("WeakerAccess")
  public void setHeight(int pixelValue) {
    setLayoutSize(null, pixelValue);
  }

  public void setLayoutSize(@Nullable Integer width, @Nullable Integer height) {
    // The cast assumes any existing params are RecyclerView.LayoutParams; when none exist, both
    // sides start as wrap_content.
    RecyclerView.LayoutParams  lps =
        (RecyclerView.LayoutParams) itemView.getLayoutParams();

    if (lps == null)
      lps = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    // A null argument keeps that side's current value, so setHeight changes only the height.
    if (width != null)
      lps.width = width;
    if (height != null)
      lps.height = height;
    itemView.setLayoutParams(lps);
  }

  @SuppressWarnings("WeakerAccess")
  public void setWidth(int pixelValue) {
    setLayoutSize(pixelValue, null);
  }

  /**
   * 设置为false时，adapter不会给{@link #itemView}设置点击监听
   */
  public SimpleRecyclerViewHolder setClickable(boolean clickable) {
    this.clickable = clickable;
    return this;
  }

  public SimpleRecyclerViewHolder setLongClickable(boolean longClickable) {
    this.longClickable = longClickable;
    return this;
  }

  /**
   * 设置标记
   */
  public SimpleRecyclerViewHolder setTag(Object tag) {
    this.tag = tag;
    return this;
  }
}
