/*
 * Turns the finger position during a clip drag into auto-scroll commands on the host's scroll
 * view. The outer quarter of the screen on each side scrolls toward that side, faster the deeper
 * the finger goes, and the middle half stops scrolling. It also reports how far the view has
 * scrolled since the drag began. onDragStart must come first to reset that tracking and the edge
 * guard.
 */
package com.video.master.function.track.scroll;

import androidx.annotation.MainThread;

import com.video.master.function.track.control.TrackController;

/**
 * <pre>
 * If the dragging clip track is near to the left or right edge, then scroll the host.
 * </pre>
 */
@MainThread
public class EdgeScrollController {

    protected final TrackController host;
    private final int rightThreshold;
    private final int leftThreshold;
    private boolean isDragging;

    public EdgeScrollController(TrackController host) {
        this.host = host;
        // For a 1080 px screen this gives 270 and 810, so each edge zone is 270 px wide.
        this.leftThreshold = host.getScreenWidth() / 4;
        this.rightThreshold = host.getScreenWidth() - leftThreshold;
    }

    private int baseOffset;
    private int currentX;// 实时x
    private int startX; // 按下时x;
    private int lastEdge = Integer.MAX_VALUE;

    /**
     * Returns baseOffset plus the scroll change since onDragStart; while currentX still holds the
     * Integer.MAX_VALUE sentinel, only baseOffset is returned.
     */
    public int getScrollOffset() {
        int x = baseOffset;
        if (this.currentX != Integer.MAX_VALUE) {
            x += currentX - startX;
        }
        return x;
    }

    /**
     * 拖动轨道时，距离左右边缘有一定距离时，进行自动滑动
     */
    public void onScrollPosition(int touchX) {
        if (touchX > rightThreshold) { // scroll to right
            // 第一次来，或者间隔足够大才滑
            if (!isDragging && lastEdge != Integer.MAX_VALUE) {
                // A drag that began inside an edge zone does not start scrolling until the finger
                // moves 60 px further toward that edge, e.g. a start at 850 needs touchX of at
                // least 910.
                if (touchX - lastEdge < 60) {
                    return;
                }
            }
            // Depth into the zone divided by zone width: touchX 900 with thresholds 270/810 gives
            // 90 / 270 = 0.33. Passing false selects forward scrolling.
            float scale = (float) (touchX - rightThreshold) / leftThreshold;
            isDragging = true;
            host.getScrollHost().getHorizontalScroll().setAutoScrollSpeed(scale);
            host.getScrollHost().getHorizontalScroll().setAutoScrolling(false);
        } else if (touchX < leftThreshold) {
            // 第一次来，或者间隔足够大才滑
            if (!isDragging && lastEdge != Integer.MAX_VALUE) {
                if (lastEdge - touchX < 60) {
                    return;
                }
            }
            float scale = (float) (leftThreshold - touchX) / leftThreshold;
            isDragging = true;
            host.getScrollHost().getHorizontalScroll().setAutoScrollSpeed(scale);
            host.getScrollHost().getHorizontalScroll().setAutoScrolling(true);
        } else {
            isDragging = false;
            host.getScrollHost().getHorizontalScroll().stopAutoScroll();
        }
    }

    public void onDragStart(int touchX) {
        baseOffset = 0;
        startX = host.getScrollView().getScrollX();
        currentX = Integer.MAX_VALUE;
        isDragging = false;
        if (touchX < leftThreshold || touchX > rightThreshold) {
            lastEdge = touchX;
        } else {
            lastEdge = Integer.MAX_VALUE;
        }
    }

    public void setBaseOffset(int baseOffset) {
        this.baseOffset = baseOffset;
    }

    public void setCurrentX(int currentX) {
        this.currentX = currentX;
    }

}
