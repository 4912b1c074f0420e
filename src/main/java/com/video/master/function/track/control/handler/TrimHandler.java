/*
 * Lets the user trim the selected clip by dragging near either end of the bar drawn around it. A
 * touch listener on the bar picks the side on ACTION_DOWN and calls startTrim to snapshot the
 * clip's lane and register with the scroll host. Each move or auto-scroll callback resizes the
 * clip's base layout params through applyTrimDelta. On release it commits the new bounds, tells
 * the listeners and scrolls the timeline to the trimmed edge; width is bounded by a 200 ms
 * minimum, by neighbouring items, by the timeline's end and, for music sliders, by the music's own
 * range.
 */
package com.video.master.function.track.control.handler;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.control.TrackController;
import com.video.master.function.track.listener.TrackAdjustment;
import com.video.master.function.track.listener.TrackEditListener;
import com.video.master.function.track.scroll.AutoScroller;
import com.video.master.function.track.scroll.EdgeScrollController;
import com.video.master.function.track.snapshot.SnapshotItem;
import com.video.master.function.track.widget.TrackEditMusicSlider;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.ToastUtils2;

import java.util.Objects;

/**
 * 修剪处理，包括左右控制
 */
public class TrimHandler implements AutoScroller.StopCheck {
    @NonNull
    protected final TrackController controller;
    protected final EdgeScrollController scrollHelper;
    protected int downX;
    protected int headPadding;
    protected SnapshotItem trackView;
    /**
     * 0 means no trim has been started, 1 the left edge, 2 the right edge.
     */
    protected int trimSide = 0;
    protected int startPosition = 0;
    protected int minWidth;
    protected boolean enabled = true;

    public TrimHandler(TrackController controller) {
        this.controller = controller;
        scrollHelper = new EdgeScrollController(controller);
        bindTouchListener();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void bindTouchListener() {
        controller.getContainer().getView().setOnTouchListener((v, event) -> {
            // Returning false with no selection or when disabled lets the touch pass through.
            if (controller.selectedView == null) return false;
            if (!enabled) return false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = (int) event.getRawX();
                    int touchY = (int) event.getRawY();
                    int touchX = (int) event.getX();
                    // touchX is relative to the bar, so with a 300 px wide bar x below 70 trims
                    // the left and x above 230 the right; the middle returns false, and the rest
                    // of that gesture is not delivered to this listener.
                    if (touchX < 70) {
                        startTrim(controller.selectedView, 1);
                    } else if (touchX > v.getWidth() - 70) {
                        startTrim(controller.selectedView, 2);
                    } else {
                        return false;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // The stop check is removed first so no auto-scroll callback resizes the clip
                    // after release; a gesture that never started a trim ends here.
                    controller.getScrollHost().removeStopCheck(this);
                    if (trimSide == 0) return false;
                    if (v.getParent() != null) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    // Automatic slider updates switched off in startTrim come back on only after
                    // the commit.
                    commitTrim();
                    controller.getTrackParent().setAutoUpdateTrackSliderByTime(true);
                    controller.selectedView.requestLayout();
                    scrollToEdge();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (trimSide == 0) return false;
                    int t = (int) event.getRawX();

                    // The raw move since ACTION_DOWN is combined by the tracker with any
                    // auto-scroll distance before it resizes the clip.
                    int dx = t - downX;
                    scrollHelper.setBaseOffset(dx);
                    int steppedDx = scrollHelper.getScrollOffset();
                    applyTrimDelta(steppedDx);

                    scrollHelper.onScrollPosition(t);

                    break;
                }
            }
            return true;
        });
    }

    private void scrollToEdge() {
        // A left trim scrolls to the clip's start and a right trim to its end, both read from the
        // base item.
        int end = trimSide == 1 ? trackView.getBase().getStartPosition() : trackView.getBase().getStartPosition() + trackView.getBase().getWidth();
        //用户修剪结束之后就立刻滚动进度条
        controller.getScrollHost().resetScroll();
        // Posted so the smooth scroll starts on a later run of the UI thread's message queue, not
        // inside the touch callback.
        controller.getTrackParent().post(() -> controller.getScrollView().smoothScrollTo(end, 0));
    }

    @Override
    public boolean isAtEdge(int scrollX, int direction) {
        // Auto-scroll callbacks resize the clip with the updated offset, and false lets scrolling
        // continue.
        scrollHelper.setCurrentX(scrollX);
        applyTrimDelta(scrollHelper.getScrollOffset());
        return false;
    }

    protected void startTrim(View view, int side) {
        this.trimSide = side;
        headPadding = controller.getTrackParent().getHeadTailPadding();
        int start = controller.getTrackParent().getWidth();
        long pt = controller.getScrollHost().getTotalDuration();
        // startPosition is the timeline's end in pixels and caps the right edge when no item follows.
        // minWidth is 200 ms in pixels.
        this.startPosition = controller.getScrollHost().getContract().timeToPixel(pt);
        this.minWidth = controller.getScrollHost().getContract().timeToPixel(200L);
        long s = System.currentTimeMillis();
        TrackParent.LayoutParams lp = (TrackParent.LayoutParams) view.getLayoutParams();
        trackView = controller.getTrackParent()
                .getTrackViewHelperAt(lp.trackIndex)
                .findItem(view);

        // onDragStart reads downX, so ACTION_DOWN must set it before calling startTrim.
        scrollHelper.onDragStart(downX);
        controller.getScrollHost().addStopCheck(this);
        String cost = "create single snapshot cost:" + (System.currentTimeMillis() - s);

        // Automatic slider updates by time stay off until ACTION_UP turns them back on.
        controller.getTrackParent().setAutoUpdateTrackSliderByTime(false);
        view.getParent().requestDisallowInterceptTouchEvent(true);
        controller.refreshScroll();
    }


    /**
     * For a music slider with data, the left edge may not go below the pixel of getEndTimeMs minus
     * getClipEndTimeMs; for example 10000 and 8000 give timeToPixel(2000). Other views pass
     * through, and a null data wrapper throws NullPointerException.
     */
    public int clampLeft(int left) {
        //裁剪音乐向左滑动时，负责将他限制在音乐起始位置
        if (!(trackView.getView() instanceof TrackEditMusicSlider)) return left;
        MusicEditInfo musicInfo = Objects.requireNonNull(((TrackEditMusicSlider) trackView.getView()).getDataWrapper()).data;
        if (musicInfo == null) return left;
        long diff = musicInfo.getEndTimeMs() - musicInfo.getClipEndTimeMs();
        return Math.max(left, controller.getScrollHost().getContract().timeToPixel(diff));
    }

    /**
     * For a music slider, the right edge is capped at the pixel of start position minus clip start
     * plus music duration; for example 5000 - 1000 + 30000 gives timeToPixel(34000).
     */
    public int clampRight(int right) {
        //裁剪音乐向右滑动时，负责将他限制在音乐结束位置
        if (!(trackView.getView() instanceof TrackEditMusicSlider)) return right;
        MusicEditInfo musicInfo = Objects.requireNonNull(((TrackEditMusicSlider) trackView.getView()).getDataWrapper()).data;
        if (musicInfo == null) return right;
        long diff = musicInfo.getStartPositionMs() - musicInfo.getClipStartTimeMs() + musicInfo.getMusicDurationMs();
        return Math.min(right, controller.getScrollHost().getContract().timeToPixel(diff));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The parent updates the clip's bounds first and the times are read from the result; the
     * restore path takes margin, top and width from the snapshot and skips the listeners.
     */
    public void commitTrim() {
        controller.getTrackParent().updateClipBounds((TrackClip) trackView.getView());
        TrackClip fc = (TrackClip) trackView.getView();
        TrackParent.LayoutParams clp = fc.getTrackLayoutParams();
        int px = clp.leftMargin;
        int endpx = px + clp.width;
        long startTime = controller.getTrackParent().getTimelineDisplayScale().pixelsToTime(px);
        long endTime = controller.getTrackParent().getTimelineDisplayScale().pixelsToTime(endpx);
        //剪切后的结束时间必须大于开始时间，否则恢复原尺寸
        if (startTime >= endTime) {
            ToastUtils2.show(WowApplication.getApplication(), R.string.split_too_short_hint);
            clp.leftMargin = trackView.getLayoutParams().leftMargin;
            clp.topMargin = trackView.getLayoutParams().topMargin;
            clp.width = trackView.getLayoutParams().width;
            return;
        }
        // Side 1 is reported as LEFT_ADJUST; any other side as RIGHT_ADJUST.
        TrackAdjustment type = trimSide == 1 ? TrackAdjustment.LEFT_ADJUST : TrackAdjustment.RIGHT_ADJUST;
        for (TrackEditListener listener : controller.getTrackListeners()) {
            listener.onTrackAdjusted(fc, startTime, endTime, clp.trackIndex, type);
        }
    }

    /**
     * steppedDx is the total offset since ACTION_DOWN, measured against the snapshot's width and
     * margin, and the result is written to the base item's params.
     */
    protected void applyTrimDelta(int steppedDx) {
        TrackParent.LayoutParams lap = trackView.getBase().getLayoutParams();
        // Dragging the left edge right shrinks the clip, while dragging the right edge right grows
        // it. Example: width 300, minWidth 40 and a left-trim dx of 280 give 20, so dx becomes 260
        // and the width 40.
        int end = trimSide == 2 ? trackView.getWidth() + steppedDx : trackView.getWidth() - steppedDx;
        if (end < minWidth) {
            steppedDx = trackView.getWidth() - minWidth;
            end = minWidth;
        }
        if (trimSide == 1) {
            //左
            SnapshotItem next = trackView.getNext();
            //修剪视图左边界，受相邻片段右边界和音乐起始位置限制
            int start = trackView.getLayoutParams().leftMargin + steppedDx;
            // Example: leftMargin 200, width 300 and dx -150 give start 50; if the getNext item's
            // right less head padding is 120, start becomes 120, dx -80 and width 380, so the
            // right edge stays at 500.
            int maxStart = clampLeft(next == null ? 0 : next.getRight() - controller.getTrackParent().getHeadTailPadding());
            boolean belowRangeLimit = start < maxStart;
            if (belowRangeLimit) {
                steppedDx = maxStart - trackView.getLayoutParams().leftMargin;
                end = trackView.getWidth() - steppedDx;
                start = maxStart;
            }

            lap.leftMargin = start;
        } else {
            SnapshotItem pre = trackView.getPrevious();
            int next = trackView.getLayoutParams().leftMargin + end;
            // The right edge stops at the previous item's left minus head padding, or the timeline's
            // end when there is none, then at the music clamp.
            int maxStop = clampRight(pre == null ? startPosition : pre.getLeft() - headPadding);
            // If the new right edge passes the limit, the width shrinks so the clip ends exactly
            // at it.
            boolean exceedRangeLimit = next > maxStop;
            if (exceedRangeLimit) {
                end = maxStop - trackView.getLayoutParams().leftMargin;
            }
        }
        lap.width = end;
        controller.getTrackParent().requestLayout();
    }

}
