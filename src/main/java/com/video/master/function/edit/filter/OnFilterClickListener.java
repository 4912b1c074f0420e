/*
 * Callback through which VideoEditFilterAdapter reports a tap on a filter position that is not
 * already selected.
 */
package com.video.master.function.edit.filter;

public interface OnFilterClickListener {
  public abstract void onFilterClick(int position);
}
