package com.video.master.av.edit;

import android.util.SparseBooleanArray;

/** Holds which clips of the edit, by clip id, are switched on (all are until switched off). */
public class AvEditEngine {

    private static final AvEditEngine INSTANCE = new AvEditEngine();

    private final SparseBooleanArray clipEnabled = new SparseBooleanArray();

    public static AvEditEngine getInstance() {
        return INSTANCE;
    }

    public synchronized void setClipEnabled(int clipId, boolean enabled) {
        clipEnabled.put(clipId, enabled);
    }

    public synchronized boolean isClipEnabled(int clipId) {
        return clipEnabled.get(clipId, true);
    }
}
