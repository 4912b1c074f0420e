/*
 * Holds a magic-pen configuration: the frame image names, the durations that go with them, the
 * touch location, the status image name, a scale, a mode, and a circle start and end.
 * MagicLoadTask fills it from the material's JSON file and hands it to MagicEffectManager. The
 * class is plain data with no checks of its own.
 */
package com.video.master.function.edit.magic;

import java.util.List;

/**
 * 魔法笔配置的实体类
 *
 */

public class MagicPenConfig {
    private List<Integer> durations;
    private List<String> itemList;
    private MagicPenTouchLoc penTouchLoc;
    private String status;
    private float scale;
    /**
     * MagicLoadTask keeps the JSON values for cirStart and cirEnd only when mode is 3 and stores 0
     * for both in every other mode.
     */
    private int cirStart;
    private int cirEnd;
    private int mode;


    public int getCirEnd() {
        return cirEnd;
    }

    public int getCirStart() {
        return cirStart;
    }

    public List<Integer> getDurations() {
        return durations;
    }

    public List<String> getItemList() {
        return itemList;
    }

    public int getMode() {
        return mode;
    }

    public MagicPenTouchLoc getPenTouchLoc() {
        return penTouchLoc;
    }

    public float getScale() {
        return scale;
    }

    public String getStatus() {
        return status;
    }

    public void setCirEnd(int cirEnd) {
        this.cirEnd = cirEnd;
    }

    public void setCirStart(int cirStart) {
        this.cirStart = cirStart;
    }

    public void setDurations(List<Integer> durations) {
        this.durations = durations;
    }

    public void setItemList(List<String> itemList) {
        this.itemList = itemList;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPenTouchLoc(MagicPenTouchLoc penTouchLoc) {
        this.penTouchLoc = penTouchLoc;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
