/*
 * Hands one download update from the poster to subscribers such as SuperDownloadView, which match
 * it to their effect by material id and act on its state. Every field is final and set once by the
 * constructors, so a posted event cannot change while subscribers read it.
 */
package com.video.master.function.superpower.event;

import com.video.master.wowhttp.MaterialDownloadState;

/**
 * A super-power effect's download moved on: progress 1 to 100, the item's place in the list, and,
 * once finished, the bytes downloaded.
 */
public class MaterialProgressEvent {
    private final String name;
    private final long materialId;
    private final MaterialDownloadState state;
    private final int progress;
    /**
     * Zero unless the six-argument constructor was used, so it only means something on an update
     * that carries a size.
     */
    private final long downloadedBytes;
    private final int position;

    /**
     * For updates that have no size yet, such as a running download: it forwards with
     * downloadedBytes set to 0.
     */
    public MaterialProgressEvent(String name, long materialId, MaterialDownloadState state, int progress, int position) {
        this(name, materialId, state, progress, 0, position);
    }

    public MaterialProgressEvent(String name, long materialId, MaterialDownloadState state, int progress,
                                 long downloadedBytes, int position) {
        this.name = name;
        this.materialId = materialId;
        this.state = state;
        this.progress = progress;
        this.downloadedBytes = downloadedBytes;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public long getMaterialId() {
        return materialId;
    }

    public MaterialDownloadState getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public int getPosition() {
        return position;
    }
}
