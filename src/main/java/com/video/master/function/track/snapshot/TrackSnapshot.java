/*
 * Captures the clip views of a TrackParent into per-lane lists of LayoutSnapshot entries, either
 * for every lane or for one track index. Children marked as layout-deferred are kept apart as
 * connectors instead of clips. Each lane is sorted by left so that list order matches screen
 * order, which the neighbour lookups in LayoutSnapshot rely on. findItem maps a live view back to
 * its entry.
 */
package com.video.master.function.track.snapshot;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.function.track.base.TrackItemView;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.base.TrackRange;
import com.video.master.utils.SafeArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackSnapshot {
    private final TrackParent parent;
    private final SafeArrayList<TrackLaneSnapshot> lanes;
    /**
     * Read from the parent after capture, so it counts all of the parent's tracks even when only
     * one lane was captured.
     */
    private final int laneCount;
    private final List<TrackItemView> connectors;

    private TrackSnapshot(@NonNull final TrackParent parent, boolean isAll, int index) {
        this.parent = parent;
        lanes = new SafeArrayList<>();
        connectors = new ArrayList<>();
        if (isAll) {
            captureAll();
        } else {
            refreshTrack(index);
        }
        laneCount = parent.getTrackTotalCount();
        parent.getTrackLength();
    }

    public static TrackSnapshot capture(TrackParent parent) {
        return new TrackSnapshot(parent, true, 0);
    }

    public static TrackSnapshot captureTrack(TrackParent parent, int index) {
        return new TrackSnapshot(parent, false, index);
    }

    /**
     * Creates one lane per track measurement. Each other child joins the lane named by its
     * trackIndex, and a child whose lookup yields no lane is skipped.
     */
    private void captureAll() {
        List<TrackRange> measurements = parent.getTrackMeasurementsSnapshot();
        for (int i = 0; i < measurements.size(); i++) {
            TrackRange measurement = measurements.get(i);
            lanes.add(new TrackLaneSnapshot(measurement, this));
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            if (((TrackItemView) view).isLayoutDeferred()) {
                connectors.add((TrackItemView) view);
                continue;
            }
            TrackParent.LayoutParams layoutParams =
                    (TrackParent.LayoutParams) view.getLayoutParams();
            TrackLaneSnapshot lane = lanes.get(layoutParams.trackIndex);
            if (lane != null) {
                LayoutSnapshot snapshotItem = new LayoutSnapshot(view, lane);
                lane.items.add(snapshotItem);
            }
        }
        for (TrackLaneSnapshot lane : lanes) {
            if (lane.items.size() > 1) {
                Collections.sort(
                        lane.items,
                        (x, y) -> x.getLeft() - y.getLeft());
            }
        }
    }

    /**
     * Builds only the lane at trackIndex, logging and stopping if the parent has no measurement
     * for it; connectors are still gathered from every child.
     */
    private void refreshTrack(int trackIndex) {
        final TrackRange measurement = parent.getTrackMeasurement(trackIndex);
        if (measurement == null) {
            Log.e("TrackSnapshot", "parse track measurement error on index:" + trackIndex);
            return;
        }
        TrackLaneSnapshot lane = new TrackLaneSnapshot(measurement, this);
        lanes.set(trackIndex, lane);
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            if (((TrackItemView) view).isLayoutDeferred()) {
                connectors.add((TrackItemView) view);
                continue;
            }
            TrackParent.LayoutParams layoutParams =
                    (TrackParent.LayoutParams) view.getLayoutParams();

            if (layoutParams.trackIndex == trackIndex) {
                LayoutSnapshot snapshotItem = new LayoutSnapshot(view, lane);
                lane.items.add(snapshotItem);
            }
        }
        if (lane.items.size() > 1) {
            Collections.sort(
                    lane.items,
                    (x, y) -> x.getLeft() - y.getLeft());
        }
    }

    /**
     * Looks the view up by identity in the lane named by its trackIndex. It returns null if the
     * params aren't TrackParent.LayoutParams, the lane is missing or the view isn't in it. A found
     * entry is the frozen LayoutSnapshot, not a live one.
     */
    @Nullable
    public SnapshotItem findItem(final View view) {
        if (!(view.getLayoutParams() instanceof TrackParent.LayoutParams)) {
            return null;
        }
        TrackParent.LayoutParams layoutParams =
                (TrackParent.LayoutParams) view.getLayoutParams();
        TrackLaneSnapshot lane = getLane(layoutParams.trackIndex);
        if (lane == null) {
            return null;
        }
        for (SnapshotItem item : lane.items) {
            if (item.getView() == view) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the internal list itself; ClipDragController walks it to fade and restore the splice
     * connectors.
     */
    @NonNull
    public List<TrackItemView> getConnectors() {
        return connectors;
    }

    public int indexOfLane(final TrackLaneSnapshot lane) {
        return lanes.indexOf(lane);
    }

    public int getLaneCount() {
        return laneCount;
    }

    @Nullable
    public TrackLaneSnapshot getLane(final int index) {
        return lanes.get(index);
    }
}
