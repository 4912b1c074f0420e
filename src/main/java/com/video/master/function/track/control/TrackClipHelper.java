/*
 * Adds and removes track clip views in the controller's TrackParent and finds a time range for a
 * new clip. findClip walks the lanes from the first, looking for a slot that contains the start
 * time and can hold the requested duration; failing that, it opens a range on a new lane. Removing
 * or replacing views also clears the controller's selection where needed.
 */
package com.video.master.function.track.control;

import android.view.View;

import androidx.annotation.NonNull;

import com.video.master.function.track.snapshot.TimeRange;
import com.video.master.function.track.snapshot.TrackLaneSnapshot;
import com.video.master.function.track.snapshot.TrackSnapshot;
import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackItemView;
import com.video.master.function.track.base.TrackParent;

import java.util.List;

public class TrackClipHelper {
    protected final TrackController controller;
    protected final TrackParent parent;

    public TrackClipHelper(TrackController controller) {
        this.controller = controller;
        this.parent = controller.getTrackParent();
    }


    /**
     * A legalDuration or clipDuration of 0 means no limit, so the total timeline duration is used.
     * Example: total 10000, start 8000 and clipDuration 3000 give end min(10000, 11000) = 10000,
     * so the range is 8000 to 10000 on lane i.
     */
    private TimeRange createClip(int i, long trackStartTime, long clipDuration, long legalDuration) {
        long duration = controller.getScrollHost().getTotalDuration();
        long legal = legalDuration == 0 ? duration : legalDuration;
        long targetEnd = clipDuration == 0 ? duration : Math.min(duration, trackStartTime + clipDuration);
        return new TimeRange(trackStartTime, Math.min(targetEnd, legal), i);
    }

    public void addItemView(TrackItemView imageView) {
        parent.addView(imageView.getView());
    }

    /**
     * add clip view.
     *
     * @param imageView view
     */
    public void addClipView(TrackClip imageView) {
        parent.addView(imageView.getView());
    }

    public void clearViews() {
        parent.removeAllViews();
    }

    public void removeClipView(TrackClip imageView) {
        // Dropping the selection first keeps the controller from pointing at a view no longer in
        // the parent.
        if (controller.selectedView == imageView) {
            controller.clearSelection();
        }
        parent.removeView((View) imageView);
    }

    @NonNull
    public TimeRange findClip(long playerPosition, long clipDuration) {
        long playDuration = controller.getScrollHost().getTotalDuration();
        TrackSnapshot trackHelper = controller.getTrackHelper();

        TrackLaneSnapshot header = trackHelper.getLane(0);
        if (header == null) {
            // With no lanes yet, the clip goes on lane 0.
            return createClip(0, playerPosition, clipDuration, 0);
        }
        while (header != null) {
            for (TimeRange timeRange : header.getSlots(playDuration)) {
                // The break relies on slots coming ordered by start.
                if (timeRange.start > playerPosition) {
                    break;
                }
                if (!timeRange.contains(playerPosition)) {
                    continue;
                }
                int layerIndex = header.getLayerIndex();
                // we can share this clip.
                if (clipDuration != 0) {
                    // The slot must hold the whole clip from the position. For example, with slot
                    // 2000 to 5000 and position 3000, a 1500 clip gives 3000 to 4500, while a 2500
                    // clip does not fit.
                    if (timeRange.end - playerPosition >= clipDuration) {
                        return new TimeRange(playerPosition, clipDuration == 0 ?
                                timeRange.end : playerPosition + clipDuration, layerIndex);
                    } else if (timeRange.end == playDuration) {
                        return new TimeRange(playerPosition, timeRange.end, layerIndex);
                    }
                } else {
                    return new TimeRange(playerPosition, timeRange.end, layerIndex);
                }
            }
            header = header.nextLane();
        }
        // No lane had room, so the range opens on a new lane after the last one.
        return createClip(trackHelper.getLaneCount(), playerPosition, clipDuration, 0);
    }

    public TimeRange findClipAtTime(long clipDuration) {
        long playerPosition = controller.getScrollHost().getScrollTime();
        return findClip(playerPosition, clipDuration);
    }

    public void replaceItems(List<TrackItemView> trackItemViewAdapter) {
        controller.clearSelection();
        parent.removeAllViews();
        for (TrackItemView trackItemView : trackItemViewAdapter) {
            parent.addView((View) trackItemView);
        }
    }
}
