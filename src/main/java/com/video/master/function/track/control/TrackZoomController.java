/*
 * Handles pinch zoom on the timeline and keeps the scroll time fixed while zooming. onScaleBegin
 * records the current scroll time. Each accepted onScale sets a new scale, lays out the video
 * track again and posts a preview refresh. During the gesture, the video track's layout listener
 * scrolls back to the recorded time; onScaleEnd stops this. The same listener copies the video
 * track's width to the effect track.
 */
package com.video.master.function.track.control;

import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;

import com.video.master.function.edit.track.VideoTrackController;
import com.video.master.function.track.base.TrackDimens;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.scroll.EditHorizontalScrollView;

public class TrackZoomController {
    private final TrackParent videoTrack;
    private final TrackParent effectTrack;
    private final TimelineScrollController scrollController;
    private boolean anchorActive;
    private long anchorTime;
    private VideoTrackController callback;

    public TrackZoomController(@NonNull TrackController videoTrackController, @NonNull TrackController effectTrackController) {
        videoTrack = videoTrackController.getTrackParent();
        effectTrack = effectTrackController.getTrackParent();
        scrollController = videoTrackController.getScrollHost();
        initZoomListeners();
    }

    private void initZoomListeners() {
        EditHorizontalScrollView horizontalScroll = scrollController.getHorizontalScroll();
        horizontalScroll.setScaleGestureCallback(new EditHorizontalScrollView.ScaleCallback() {
            @Override
            public void onScaleEnd() {
                anchorActive = false;
            }

            @Override
            public boolean onScale(float ratio, ScaleGestureDetector detector) {
                // The ratio multiplies the default scale, not the current one; results at or above
                // 1.2 times maxWidth, or at or below smallPadding, are rejected and nothing
                // changes.
                float scale = TrackDimens.defaultScaleDp * ratio;
                if (scale >= TrackDimens.maxWidth * 1.2f) {
                    return false;
                }
                if (scale <= TrackDimens.smallPadding) {
                    return false;
                }

                scrollController.getContract().setScale(scale);
                scrollController.getTimeline().invalidate();
                videoTrack.requestLayout();
                // Posted so previews refresh after the requested layout; callback must be set by
                // then, or the call fails on null.
                videoTrack.post(()-> callback.updatePreviews(false));
                return true;
            }

            @Override
            public boolean onScaleBegin() {
                anchorActive = true;
                anchorTime = scrollController.getScrollTime();
                return true;
            }
        });

        videoTrack.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Runs on every layout, zooming or not, so the effect track always matches the video
            // track's width.
            effectTrack.setFixedParentWidth(right - left);

            if (!anchorActive) {
                return;
            }
            // maintain the position focus.
            int pixels = scrollController.getContract().timeToPixel(anchorTime);
            scrollController.getHorizontalScroll().setScrollX(pixels);
        });
    }

    public void setCallback(VideoTrackController callback) {
        this.callback = callback;
    }

    public void scrollToTime(long time) {
        // Negative times are clamped to the start of the timeline.
        if (time < 0) {
            time = 0;
        }
        int scrollX = scrollController.getContract().timeToPixel(time);
        scrollController.getHorizontalScroll().scrollTo(scrollX, 0);
    }
}
