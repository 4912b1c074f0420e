/*
 * Groups the captured clips of one track lane, in the left-to-right order TrackSnapshot sorts them
 * into, together with the lane's measurement and its owning snapshot. It also derives the free
 * time gaps between clips and caches both those gaps and the lane's index in its owner.
 */
package com.video.master.function.track.snapshot;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackRange;
import com.video.master.utils.SafeArrayList;

import java.util.ArrayList;
import java.util.List;

public class TrackLaneSnapshot {

    @NonNull
    public final TrackRange track;

    @NonNull
    final TrackSnapshot owner;

    @NonNull
    final SafeArrayList<SnapshotItem> items = new SafeArrayList<>();

    /**
     * Integer.MAX_VALUE means the index has not been looked up yet.
     */
    private int cachedLayerIndex = Integer.MAX_VALUE;

    // 可编辑时间段
    private List<TimeRange> cachedSlots;

    public TrackLaneSnapshot(@NonNull final TrackRange track,
                             @NonNull final TrackSnapshot owner) {
        this.track = track;
        this.owner = owner;
    }

    /**
     * Assumes items are in time order. It adds a gap before the first clip when that clip starts
     * after 0, and a gap after each clip up to the next start (or trackDuration for the last clip)
     * when the gap is at least 2 long and doesn't pass the duration. Example: clips [0,400] and
     * [500,900] with duration 1000 give [400,500] and [900,1000]; an empty lane gives [0,1000].
     */
    private List<TimeRange> buildSlots(final long trackDuration) {
        int layer = getLayerIndex();
        List<TimeRange> slots = new ArrayList<>();
        if (items.isEmpty()) {
            slots.add(new TimeRange(0, trackDuration, layer));
            return slots;
        }
        for (int i = 0; i < items.size(); i++) {
            TrackClip clip = items.get(i).getTrackView();
            long clipStart = clip.getTrackStartTime();
            long clipEnd =
                    clip.getTrackEndTime();
            if (i == 0) {
                if (clipStart > 0) {
                    slots.add(new TimeRange(0, clipStart, layer));
                }
            }
            long nextStart;
            if (i != items.size() - 1) {
                nextStart = items.get(i + 1).getTrackView().getTrackStartTime();
            } else {
                nextStart = trackDuration;
            }
            if ((nextStart - clipEnd) >= 2 && nextStart <= trackDuration) {
                slots.add(new TimeRange(clipEnd, nextStart, layer));
            }
        }
        return slots;
    }

    @Nullable
    public SnapshotItem firstItem() {
        if (items.isEmpty()) {
            return null;
        }
        return items.get(0);
    }

    public int indexOfItem(final SnapshotItem item) {
        return items.indexOf(item);
    }

    /**
     * Built on the first call and cached, so later calls return that result whatever trackDuration
     * they pass.
     */
    @NonNull
    public List<TimeRange> getSlots(final long trackDuration) {
        if (cachedSlots != null) {
            return cachedSlots;
        }
        synchronized (this) {
            if (cachedSlots == null) {
                cachedSlots = buildSlots(trackDuration);
            }
            return cachedSlots;
        }
    }

    public int getLayerIndex() {
        if (cachedLayerIndex != Integer.MAX_VALUE) {
            return cachedLayerIndex;
        } else {
            cachedLayerIndex = owner.indexOfLane(this);
            return cachedLayerIndex;
        }
    }

    public SnapshotItem itemAt(int index) {
        return items.get(index);
    }

    /**
     * Returns whatever the owner holds at the next layer index, which may be null.
     */
    @Nullable
    public TrackLaneSnapshot nextLane() {
        int nextIndex = getLayerIndex() + 1;
        return owner.getLane(nextIndex);
    }
}
