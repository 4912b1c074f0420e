/*
 * Drops clicks that arrive within intervalMs of the last accepted click, 400 ms by default, and
 * passes the rest to onSafeClick; each listener instance keeps its own timestamp.
 */
package com.video.master.ui;

import android.view.View;

/**
 * 防误触的View点击监听器
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
  private static int defaultIntervalMs = 400;
  private long lastClickTime = 0;
  private int intervalMs;

  public abstract void onSafeClick(View v);

  public ThrottledClickListener() {
    this(defaultIntervalMs);
  }

  public ThrottledClickListener(int interval) {
    this.intervalMs = interval;
  }

  @Override
  public void onClick(View v) {
    long current = System.currentTimeMillis();
    // The test is strictly greater, so a click exactly intervalMs later is also dropped.
    if (current - lastClickTime > intervalMs) {
      lastClickTime = current;
      onSafeClick(v);
    }
  }
}
