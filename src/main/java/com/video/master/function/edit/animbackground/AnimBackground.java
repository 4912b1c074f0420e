package com.video.master.function.edit.animbackground;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A loaded animated background: its frames in order (the first introduceCount of them are an intro
 * that plays once), whether the whole animation plays only once, and an optional still background
 * drawn under the frames.
 */
public class AnimBackground {
    private ArrayList<AnimBackgroundItem> items;
    private Bitmap background;
    private boolean oneTime;
    private int introduceCount;

    public AnimBackground(ArrayList<AnimBackgroundItem> items) {
        this.items = items;
    }

    public ArrayList<AnimBackgroundItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<AnimBackgroundItem> items) {
        this.items = items;
    }

    public int getItemCount() {
        return items.size();
    }

    public Bitmap getBackgroundBitmap() {
        return background;
    }

    public void setBackground(Bitmap background) {
        this.background = background;
    }

    public boolean isOneTime() {
        return oneTime;
    }

    public void setOneTime(boolean oneTime) {
        this.oneTime = oneTime;
    }

    public int getIntroduceCount() {
        return introduceCount;
    }

    public void setIntroduceCount(int introduceCount) {
        this.introduceCount = introduceCount;
    }
}
