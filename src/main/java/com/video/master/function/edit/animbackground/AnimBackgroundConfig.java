/*
 * Holds the settings read from an animated background folder as plain fields with getters and
 * setters, and does no checking of its own. The three lists pair frame names, durations and intro
 * frames, while the other fields give the frame area, the play-once flag, the still image and how
 * frames are scaled.
 */
package com.video.master.function.edit.animbackground;

import java.util.ArrayList;
import java.util.List;

/**
 * The json of an animated background folder: frame names with their durations in milliseconds,
 * optional intro frames, the frame area, whether it plays once, and a still background image.
 */
public class AnimBackgroundConfig {
    /**
     * Each list starts empty rather than null, so a config whose json leaves a list out still
     * returns an empty list; only a setter given null makes its getter return null.
     */
    private List<String> itemList = new ArrayList<>();
    private List<Integer> durations = new ArrayList<>();
    private List<String> introduceList = new ArrayList<>();
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Stays false when the json does not set it.
     */
    private boolean oneTime;
    private String background;
    private String scaleType;

    public List<String> getItemList() {
        return itemList;
    }

    public void setItemList(List<String> itemList) {
        this.itemList = itemList;
    }

    public List<Integer> getDurations() {
        return durations;
    }

    public void setDurations(List<Integer> durations) {
        this.durations = durations;
    }

    public List<String> getIntroduceList() {
        return introduceList;
    }

    public void setIntroduceList(List<String> introduceList) {
        this.introduceList = introduceList;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isOneTime() {
        return oneTime;
    }

    public void setOneTime(boolean oneTime) {
        this.oneTime = oneTime;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }
}
