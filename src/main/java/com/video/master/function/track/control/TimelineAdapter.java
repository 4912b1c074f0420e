/*
 * Converts between timeline time and horizontal pixels by delegating to the timeline view's
 * TimelineScale. Every track attached through attachTo shares that one scale, so setScale changes
 * them all together.
 */
package com.video.master.function.track.control;

import androidx.annotation.Px;

import com.video.master.function.track.base.TimelineScale;
import com.video.master.function.track.base.TrackParent;

public class TimelineAdapter {
    private final TimelineScale timelineScale;

    public TimelineAdapter(TimelineScrollController scrollController) {
        // Needs the controller's timeline already assigned, which is why TimelineScrollController
        // builds this adapter last.
        this.timelineScale = scrollController.getTimeline().getTimelineContract();
    }

    public void attachTo(TrackParent trackParent) {
        trackParent.setTimelineDisplayScale(timelineScale);
    }

    public int timeToPixel(long time) {
        return timelineScale.timeToPixels(time);
    }

    public long pixelToTime(@Px int destination) {
        return timelineScale.pixelsToTime(destination);
    }

    public TimelineScale getContract() {
        return timelineScale;
    }

    public void setScale(float pixelDp) {
        timelineScale.setScale(pixelDp);
    }
}
