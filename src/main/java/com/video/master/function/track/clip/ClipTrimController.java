/*
 * Resizes a video clip by dragging its start or end edge. startTrim records the clip's original
 * times and how wide the clip may grow on that side. applyTrimDelta then rewrites the live layout
 * params from the captured ones on every move and shifts the neighbouring clips. commitTrim turns
 * the width change into a new start or end time for the listeners, rejects results shorter than
 * 500, and re-anchors the lane at zero after a start trim.
 */
package com.video.master.function.track.clip;

import android.view.View;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.function.track.base.TimelineScale;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.listener.TrackEditListener;
import com.video.master.function.track.widget.TrackVideoPreviewSlider;
import com.video.master.function.track.control.TrackController;
import com.video.master.function.track.control.handler.TrimHandler;
import com.video.master.function.track.snapshot.SnapshotItem;
import com.video.master.function.track.snapshot.TrackLaneSnapshot;
import com.video.master.utils.ToastUtils2;

public class ClipTrimController extends TrimHandler {
    private int maxEndWidth;
    private int maxStartWidth;
    private long originalStartTime;
    private long originalEndTime;
    private TrackVideoPreviewSlider previewSlider;
    private float playSpeed;


    public ClipTrimController(TrackController parent) {
        super(parent);
    }

    /**
     * Offsets are computed from the captured leftMargin on every call, so repeated moves don't add
     * up. A start trim shifts the clips reached through getNext by -delta; an end trim shifts
     * those reached through getPrevious by +delta.
     */
    private void shiftFollowingClips(int delta) {
        SnapshotItem item;
        // trimSide: 1 为左侧（起点）裁剪，2 为右侧（终点）裁剪
        if (trimSide != 2) {
            item = trackView.getNext();
            while (item != null) {
                int offset = item.getLayoutParams().leftMargin - delta;
                item
                        .getBase()
                        .getLayoutParams().leftMargin = offset;
                item = item.getNext();
            }
        } else {
            item = trackView.getPrevious();
            while (item != null) {
                int offset = item.getLayoutParams().leftMargin + delta;
                item
                        .getBase()
                        .getLayoutParams().leftMargin = offset;
                item = item.getPrevious();
            }
        }
    }

    /**
     * Adds the same amount to every clip in the lane so that the first clip's leftMargin becomes
     * 0; a first margin of -40, for example, adds 40 to all.
     */
    private void alignToZero() {
        TrackLaneSnapshot lane = trackView.getLane();
        SnapshotItem first = lane.firstItem();
        long startX = -(first.getBase().getLayoutParams().leftMargin);
        SnapshotItem item = lane.firstItem();
        while (item != null) {
            TrackParent.LayoutParams layoutParams = item.getBase().getLayoutParams();
            layoutParams.leftMargin =
                    (int)
                            (layoutParams.leftMargin + startX);
            item = item.getPrevious();
        }
    }

    /**
     * moveTime is the captured width minus the new width, converted to time, and is positive when
     * the clip shrank. If 60 px converts to 600, trimming 60 px off the start moves a start time
     * of 1000 to 1600. A result under 500 shows a hint and copies the captured width and
     * leftMargin back instead.
     */
    private void applyTrimResult() {
        ((TrackVideoPreviewSlider) trackView.getView()).setTempClipStartOffset(0);
        TimelineScale timeline = controller.getTrackParent().getTimelineDisplayScale();

        long moveTime = timeline.pixelsToTime(trackView.getLayoutParams().width - trackView.getBase().getLayoutParams().width);
        if (timeline.pixelsToTime(trackView.getBase().getLayoutParams().width) < 500) {
            ToastUtils2.show(WowApplication.getApplication(), R.string.split_too_short_hint);
            TrackParent.LayoutParams srcLayoutParams = trackView.getLayoutParams();
            TrackParent.LayoutParams destLayoutParams = trackView.getBase().getLayoutParams();
            destLayoutParams.width = srcLayoutParams.width;
            destLayoutParams.leftMargin = srcLayoutParams.leftMargin;
            trackView.getView().requestLayout();
            return;
        }
        if (trimSide == 1) {
            long newClipStartTime = Math.max(0, originalStartTime + moveTime);
            String s = "New clipStartTime:" + newClipStartTime;
            for (TrackEditListener trackListener : controller.getTrackListeners()) {
                trackListener.onTrackTimeChanged(true, newClipStartTime, previewSlider);
            }
            previewSlider.onDurationChanged(newClipStartTime);
        } else {
            long newClipEndTime = Math.max(0, originalEndTime - moveTime);
            String s = "New clipEndTime:" + newClipEndTime;
            for (TrackEditListener trackListener : controller.getTrackListeners()) {
                trackListener.onTrackTimeChanged(false, newClipEndTime, previewSlider);
            }
            previewSlider.onPositionChanged(newClipEndTime);
        }

    }

    /**
     * maxStartWidth is the clip's end time in pixels, the width at which the start reaches 0.
     * maxEndWidth is the speed-adjusted source duration minus the start time, the width at which
     * the end reaches the source end.
     */
    @Override
    protected void startTrim(View view, final int leftPressed) {
        if (!enabled) {
            return;
        }
        super.startTrim(view, leftPressed);
        previewSlider = (TrackVideoPreviewSlider) trackView.getView();
        playSpeed = previewSlider.getVideoSpeed();
        long duration = (long) (previewSlider.getVideoDuration() / playSpeed);
        TimelineScale timeline = controller.getTrackParent().getTimelineDisplayScale();
        originalStartTime = previewSlider.getClipStartTime();
        originalEndTime = previewSlider.getClipEndTime();
        maxStartWidth = timeline.timeToPixels(previewSlider.getClipEndTime());
        maxEndWidth = timeline.timeToPixels((duration - previewSlider.getClipStartTime()));
    }

    /**
     * alignToZero runs only for start trims, which move the clip's left edge and the clips reached
     * through getNext.
     */
    @Override
    public void commitTrim() {
        applyTrimResult();
        if (trimSide == 1) {
            alignToZero();
        }
        controller.getTrackParent().refreshAllClips();
    }

    /**
     * Dragging right grows an end trim and shrinks a start trim. The width is kept between 1 and
     * the limit for that side, and a start trim also moves the left edge and passes the width
     * change to the slider as a temporary start offset. Example: width 300, leftMargin 1000 and a
     * start delta of 50 give width 250, leftMargin 1050 and offset -50; a delta of 350 is clamped
     * to width 1 with the edge moved 299.
     */
    @Override
    protected void applyTrimDelta(final int delta) {
        TrackParent.LayoutParams lp = trackView.getBase().getLayoutParams();
        int finalWidth;
        if (trimSide == 2) {
            finalWidth = trackView.getWidth() + delta;
        } else {
            finalWidth = trackView.getWidth() - delta;
        }
        int finalDelta = delta;
        if (finalWidth <= 0) {
            finalDelta = trackView.getWidth() - 1;
            finalWidth = 1;
        }
        if (trimSide == 1) {
            if (finalWidth > maxStartWidth) {
                finalWidth = maxStartWidth;
                finalDelta = trackView.getWidth() - finalWidth;
            }
            lp.leftMargin = trackView.getLayoutParams().leftMargin + finalDelta;
            int startOffset = finalWidth - trackView.getLayoutParams().width;
            ((TrackVideoPreviewSlider) trackView.getView()).setTempClipStartOffset(startOffset);
        } else {
            if (finalWidth > maxEndWidth) {
                finalWidth = maxEndWidth;
            }
        }
        lp.width = finalWidth;
        shiftFollowingClips(finalWidth - trackView.getLayoutParams().width);
        controller.getTrackParent().requestLayout();
    }
}
