/*
 * Immutable event for one step of a store material's download. BaseMaterialManager posts one when
 * a download starts (progress 0), as progress advances, when it finishes (1) and when it fails
 * (0).
 */
package com.video.master.function.materialstore.event;

import com.video.master.wowhttp.MaterialDownloadState;

/** A store material's download moved on: its id, where it stands and its progress (0 to 1). */
public class MaterialDownloadEvent {
    private final long materialId;
    private final MaterialDownloadState state;
    private final float progress;

    public MaterialDownloadEvent(long materialId, MaterialDownloadState state, float progress) {
        this.materialId = materialId;
        this.state = state;
        this.progress = progress;
    }

    public long getMaterialId() {
        return materialId;
    }

    /**
     * Returns the same id as getMaterialId.
     */
    public long getId() {
        return materialId;
    }

    public MaterialDownloadState getState() {
        return state;
    }

    public float getProgress() {
        return progress;
    }
}
