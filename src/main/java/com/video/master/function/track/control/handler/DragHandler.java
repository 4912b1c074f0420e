/*
 * Moves a clip along and across lanes while the user drags it, then keeps the new spot or animates
 * back. onInterceptTouch records the start point and calls startDrag, which snapshots the lanes
 * and registers with the scroll host's stop checks. Each onTouchDown, and each isAtEdge call
 * during auto-scroll, goes through moveDraggedView, which clamps the clip to the timeline, snaps
 * it and picks a lane from the finger's height. onTouchUp tests the snapshot for overlap and
 * commits or undoes the move; the snapshot, start coordinates and padding read in startDrag are
 * shared by all these steps.
 */
package com.video.master.function.track.control.handler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackConfig;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.control.TrackController;
import com.video.master.function.track.listener.TrackAdjustment;
import com.video.master.function.track.listener.TrackEditListener;
import com.video.master.function.track.listener.TrackTouchListener;
import com.video.master.function.track.scroll.AutoScroller;
import com.video.master.function.track.scroll.EdgeScrollController;
import com.video.master.function.track.snapshot.SnapshotItem;
import com.video.master.function.track.snapshot.TrackLaneSnapshot;
import com.video.master.function.track.snapshot.TrackSnapshot;
import com.video.master.utils.ViewUtils;
import com.video.master.utils.LogUtils2;

/**
 * 处理元素拖动
 */
public class DragHandler implements AutoScroller.StopCheck, TrackTouchListener {
    @NonNull
    private final TrackController controller;
    @NonNull
    private final EdgeScrollController scrollTracker;
    /**
     * True while the return animation runs; onInterceptTouch refuses a new drag until it ends.
     */
    private boolean animating;
    private int startX, startY, rawY;
    private int dragOffsetY;
    private TrackSnapshot trackData;
    private SnapshotItem draggedClip;
    private final int[] snapTarget = new int[2];
    private int screenCenterX;
    private int headPadding;
    private int maxX;
    /**
     * Screen position of the track parent, taken at drag start; its y turns the finger's raw y
     * into a y inside the parent for calcTrackIndex.
     */
    private final int[] screenLocation = new int[2];
    private boolean overflowAllowed = true;
    private boolean enabled = true;

    public DragHandler(TrackController controller) {
        this.controller = controller;
        controller.addGestureListener(this);
        // Half the screen width is the screen centre's x; findSnapPosition adds the scroll offset
        // to get it in content pixels.
        this.screenCenterX = controller.getScreenWidth() / 2;
        scrollTracker = new EdgeScrollController(controller);
    }

    /**
     * maxX is the timeline's end in pixels when the drag starts; the clip's end cannot go past it
     * while dragging.
     */
    private void startDrag(View view) {
        headPadding = controller.getTrackParent().getHeadTailPadding();
        long pt = controller.getScrollHost().getTotalDuration();
        this.maxX = controller.getScrollHost().getContract().timeToPixel(pt);

        // startX must already hold the touch's raw x, which onInterceptTouch sets before calling
        // startDrag.
        scrollTracker.onDragStart(startX);

        // Brought to front so the dragged clip draws over its neighbours, and translations are
        // reset so later offsets start from its laid-out place.
        controller.getTrackParent().bringChildToFront(view);
        view.setTranslationX(0);
        view.setTranslationY(0);

        long start = System.currentTimeMillis();
        trackData = controller.getTrackParent().getTrackViewHelper();
        draggedClip = trackData.findItem(view);
        controller.getTrackParent().getLocationOnScreen(screenLocation);

        // From now on the auto-scroller calls isAtEdge while it scrolls, until onTouchUp removes
        // this check.
        controller.getScrollHost().addStopCheck(this);

        // A view with no snapshot item cannot be dragged, so the gesture ends with an exception
        // here.
        if (draggedClip == null) {
            throw new RuntimeException("can't find snapshot for trackView:" + view);
        }

        String cost = "create snapshot cost:" + (System.currentTimeMillis() - start);
    }

    /**
     * Any partial or full cover of another item in the drop lane counts as overlap. Items that
     * only touch at an edge do not.
     */
    private boolean isOverlapping() {
        //判断拖拽结束后，轨道有没有重叠，如果重叠则恢复原位
        int left = (int) (draggedClip.getView().getX() - headPadding);
        // getX includes the translation, so left is the dropped start in timeline pixels. Example:
        // with another item at 100..200, a span of 90..210 matches the third test, while 200..260
        // matches none because both bounds compare strictly.
        int right = left + draggedClip.getLayoutParams().width;
        SnapshotItem current;
        TrackLaneSnapshot sequence = trackData.getLane(draggedClip.getBase().getTrackIndex());
        // No snapshot for that lane means there is nothing to collide with.
        if (sequence == null) return false;
        current = sequence.firstItem();
        while (current != null) {
            // The lane is walked through getPrevious links starting from firstItem, skipping the
            // dragged item itself.
            if (current == draggedClip) {
                current = current.getPrevious();
                continue;
            }
            int startX = current.getLayoutParams().leftMargin;
            int endX = startX + current.getLayoutParams().width;
            if (left > startX && left < endX) {//起点在其中
                return true;
            } else if (right > startX && right < endX) {//终点在其中
                return true;
            } else if (left <= startX && right >= endX) {
                return true;
            }
            current = current.getPrevious();
        }
        return false;
    }

    /**
     * 根据纵坐标计算轨道下标，不在轨道中心附近时返回-1
     */
    private int calcTrackIndex(int y) {
        int index;
        int middle;
        TrackConfig config = controller.getTrackParent().getDefaultTrackConfig();
        int heightSpacing = config.spacing + config.height;
        // Example: spacing 10 and height 40 give a step of 50; y = 120 gives index 2 and middle
        // 100 + 10 + 20 = 130, which is 10 px away, so lane 2 is returned. Integer division rounds
        // toward zero, so y from -49 to -1 also gives index 0.
        index = y / heightSpacing;
        middle = heightSpacing * index + config.spacing + config.height / 2;
        if (index < 0) return 0;
        // A distance of 100 px or more from the lane's centre yields -1, which moveDraggedView
        // treats as keeping the current lane.
        if (Math.abs(y - middle) < 100) return index;
        return -1;
    }

    /**
     * 寻找是否满足吸附条件，若有则设置index，0代表头部吸附，1代表尾部吸附，outVal储存吸附位置
     *
     * @param lane  轨道
     * @param start 拖拽view左
     * @param stop  拖拽view右
     */
    private void findSnapPosition(TrackLaneSnapshot lane, int start, int stop, int[] outVal) {
        int snapRadius = 30;
        outVal[0] = -1;
        if (lane == null) return;
        //判断拖动view的左右俩侧是否靠近屏幕中心
        int screenCenterPx = this.screenCenterX + controller.getScrollView().getScrollX();
        // The checks run in a fixed order and the first hit wins: screen centre for the start,
        // then for the end, then the timeline start, then neighbours.
        if (Math.abs(start - screenCenterPx) < snapRadius) {
            outVal[0] = 0;
            outVal[1] = screenCenterPx;
            return;
        } else if (Math.abs(stop - screenCenterPx) < snapRadius) {
            outVal[0] = 1;
            outVal[1] = screenCenterPx;
            return;
        }

        SnapshotItem item;
        item = lane.firstItem();

        //判断拖动view的左边是不是靠近时间轴0点
        if (start - headPadding < snapRadius) {
            // The test above has no absolute value, so any start left of headPadding, as well as
            // one up to 29 px right of it, snaps to headPadding.
            outVal[0] = 0;
            outVal[1] = headPadding;
            return;
        }
        //判断是否可以吸附头部或尾部至其他侧
        while (item != null) {
            if (item == draggedClip) {
                item = item.getPrevious();
                continue;
            }
            int right = item.getRight();
            // A neighbour's right edge attracts the dragged start and its left edge attracts the
            // dragged end, so clips line up end to end.
            if (Math.abs(start - right) < snapRadius) {
                outVal[0] = 0;
                outVal[1] = right;
                return;
            }
            int left = item.getLeft();
            if (Math.abs(stop - left) < snapRadius) {
                outVal[0] = 1;
                outVal[1] = left;
                return;
            }
            item = item.getPrevious();

        }
    }

    private void animateBackToOrigin() {
        animating = true;
        SnapshotItem original = draggedClip.getBase();
        int dIndex = draggedClip.getTrackIndex();
        int oIndex = original.getTrackIndex();
        int dx = (int) draggedClip.getView().getTranslationX();
        // dy is the track-index difference times the track step, the pixel offset for translationY.
        TrackConfig config = controller.getTrackParent().getDefaultTrackConfig();
        int dy = (dIndex - oIndex) * (config.spacing + config.height);
        View view = draggedClip.getView();
        // The animated value runs from 1 to 0 over 200 ms, so translationX shrinks from dx to 0
        // while translationY grows from 0 to dy; at 0.5 both are halfway.
        ValueAnimator heightValueAnimator = ValueAnimator.ofFloat(1f, 0);
        heightValueAnimator.addUpdateListener(animation -> {
            float dvalue = (float) animation.getAnimatedValue();
            view.setTranslationX(dx * dvalue);
            view.setTranslationY(dy * (1 - dvalue));
        });
        heightValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the original's params take the dragged margin and lane, and
                // translations are cleared before the layout pass.
                original.getLayoutParams().leftMargin = draggedClip.getLayoutParams().leftMargin;
                original.getLayoutParams().trackIndex = draggedClip.getLayoutParams().trackIndex;
                view.setTranslationX(0);
                view.setTranslationY(0);
                view.requestLayout();
                animating = false;
            }
        });
        heightValueAnimator.setDuration(200);
        heightValueAnimator.start();
    }

    private void notifyDragged() {
        TrackClip trackView = (TrackClip) draggedClip.getView();
        TrackParent.LayoutParams lp = trackView.getTrackLayoutParams();
        // Start and end pixels come from the clip's own params after commitClipDrag has run, and
        // the parent's display scale turns them into times.
        int px = lp.leftMargin;
        int endpx = px + lp.width;
        long startTime = controller.getTrackParent().getTimelineDisplayScale().pixelsToTime(px);
        long endTime = controller.getTrackParent().getTimelineDisplayScale().pixelsToTime(endpx);

        for (TrackEditListener listener : controller.getTrackListeners()) {
            listener.onTrackAdjusted(trackView, startTime, endTime, lp.trackIndex, TrackAdjustment.LONG_DRAGGING);
        }
    }

    private void moveDraggedView(int stepX, int dy, int nowy, TrackClip trackView) {
        View dragView = (View) trackView;
        int stop = maxX;
        int dx = (int) (stepX + draggedClip.getTranslationX());

        // Clip position in timeline pixels, measured from the end of the head padding.
        float dragPositionX = draggedClip.getX() - controller.getTrackParent().getHeadTailPadding();
        int nextRawStartX = (int) (dx + dragPositionX - 0);

        // Example: position 100, width 50, maxX 400 and dx 300 put the end at 450, so dx becomes
        // -100 + 400 - 50 = 250 and the clip ends exactly at maxX.
        if (nextRawStartX < 0) {
            dx = (int) (0 - dragPositionX);
        } else if (nextRawStartX + draggedClip.getWidth() > stop) {
            dx = (int) (0 - dragPositionX + stop - draggedClip.getWidth());
        }
        int nextIntX = dragView.getLeft() + dx;
        int next = dragView.getLeft() + dx + dragView.getWidth();

        // Snapping runs after clamping and sets dx outright, so a snap target takes precedence
        // over the timeline bounds.
        findSnapPosition(draggedClip.getBase().getLane(), nextIntX, next, snapTarget);
        if (snapTarget[0] == 0) {
            dx = snapTarget[1] - dragView.getLeft();
        } else if (snapTarget[0] == 1) {
            dx = snapTarget[1] - dragView.getLeft() - dragView.getWidth();
        }

        trackView.getView().setTranslationX(dx);
        // The lane is worked out only after the horizontal move, and a -1 result leaves trackIndex
        // as it was.
        int val = calcTrackIndex(nowy - screenLocation[1]);
        if (val < 0) return;
        // With overflow off, a lane at or beyond the current lane count is ignored, so the clip
        // cannot open a new lane.
        if (!overflowAllowed) {
            if (val >= trackData.getLaneCount()) {
                LogUtils2.debug("TrackMotionDragging", "intercept trackIndex:" + val);
                return;
            }
        }
        // The lane changes through layout params and a layout pass rather than through
        // translationY.
        if (trackView.getTrackLayoutParams().trackIndex != val) {
            trackView.getTrackLayoutParams().trackIndex = val;
            trackView.getView().requestLayout();
            LogUtils2.debug("TrackMotionDragging", "drag trackIndex:" + val);
        }
    }

    /**
     * Called by the auto-scroller while it scrolls: the new scroll x updates the offset so the
     * clip keeps pace, and false lets the scroll go on.
     */
    @Override
    public boolean isAtEdge(int scrollX, int direction) {
        scrollTracker.setCurrentX(scrollX);
        moveDraggedView(scrollTracker.getScrollOffset(), dragOffsetY, rawY, (TrackClip) draggedClip.getView());
        return false;
    }

    @Override
    public void onTouchDown(TrackClip trackView, @NonNull MotionEvent event) {
        if (!enabled) return;
        int nowX = (int) event.getRawX();
        // Offsets are taken from the raw touch point saved in onInterceptTouch; the scroll tracker
        // adds the auto-scroll distance to the x offset.
        int nowXOffset = nowX - startX;
        rawY = (int) event.getRawY();
        dragOffsetY = rawY - startY;

        scrollTracker.setBaseOffset(nowXOffset);
        moveDraggedView(scrollTracker.getScrollOffset(), dragOffsetY, rawY, trackView);
        // Passing the finger x after the move lets the tracker decide whether to start edge
        // scrolling.
        scrollTracker.onScrollPosition(nowX);
    }

    @Override
    public boolean onInterceptTouch(TrackClip trackView, @NonNull MotionEvent event) {
        if (!enabled) return false;
        // Selection is cleared before the trimmable test, so the test sees the clip's state after
        // clearing.
        controller.clearSelection();
        if (!trackView.isTrimmable() || animating) return false;
        startX = (int) event.getRawX();
        startY = (int) event.getRawY();
        startDrag(((View) trackView));
        trackView.setDragging(true);
        // The parent is kept from intercepting the rest of the gesture, and touch on the scroll
        // view is locked.
        trackView.getView().getParent().requestDisallowInterceptTouchEvent(true);

        controller.refreshScroll();
        ViewUtils.vibrate(controller.getContext());
        return true;

    }

    @Override
    public void onTouchUp(TrackClip trackView, @NonNull MotionEvent event) {
        if (!enabled) return;
        // Auto-scroll stops and the stop check is removed before the overlap test, so no later
        // isAtEdge call moves the clip again.
        controller.getScrollHost().resetScroll();
        controller.getScrollHost().removeStopCheck(this);
        // An overlapping drop is animated back; otherwise the parent commits the move and
        // listeners get the new times.
        if (isOverlapping()) {
            animateBackToOrigin();
        } else {
            controller.getTrackParent().commitClipDrag(trackView);
            notifyDragged();
        }
        trackView.setDragging(false);
        if (trackView.getView().getParent() != null) {
            trackView.getView().getParent().requestDisallowInterceptTouchEvent(false);
        }
        controller.getTrackParent().requestLayout();
    }

    @Override
    public void onSelectChanged(TrackClip trackView, boolean select) {

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOverflowAllowed(boolean overflowAllowed) {
        this.overflowAllowed = overflowAllowed;
    }
}
