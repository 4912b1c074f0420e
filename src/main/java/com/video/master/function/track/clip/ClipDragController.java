/*
 * Lets the user long-press a clip in the first track lane and drag it to a new place in the order.
 * onInterceptTouch starts the drag: it captures lane 0, shrinks every clip there to one fixed
 * width laid out around the touch point, and builds a list sorted by left margin. Each pointer
 * event in onTouchDown, and each auto-scroll tick in isAtEdge, translates the dragged view and
 * swaps slots with the clip under its centre. onTouchUp compares the sorted list with the captured
 * order, then either restores the widths or reports the new order to the track listeners.
 */
package com.video.master.function.track.clip;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackClipItem;
import com.video.master.function.track.base.TrackDimens;
import com.video.master.function.track.base.TrackItemView;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.listener.TrackEditListener;
import com.video.master.function.track.listener.TrackTouchListener;
import com.video.master.function.track.scroll.AutoScroller;
import com.video.master.function.track.scroll.EdgeScrollController;
import com.video.master.function.track.widget.TrackSpliceConnector;
import com.video.master.function.track.control.TrackController;
import com.video.master.function.track.snapshot.SnapshotItem;
import com.video.master.function.track.snapshot.TrackSnapshot;
import com.video.master.utils.DensityUtils2;
import com.video.master.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClipDragController implements AutoScroller.StopCheck, TrackTouchListener {
    private final TrackController parent;
    private final EdgeScrollController scroller;
    /**
     * Captured lane entry of the dragged clip; its getNext and getPrevious reach the clips to its
     * left and right in the original order.
     */
    private SnapshotItem draggedItem;
    /**
     * Stands for the dragged clip inside items; its leftMargin is the slot the clip will take, and
     * each swap rewrites it.
     */
    private SnapshotItem draggedCopy;
    /**
     * Carries the leftMargin of the slot the dragged clip currently owns: first the live params of
     * the dragged view, then after each swap a copy of the target taken before the target moved.
     */
    private SnapshotItem draggedBase;
    private List<SnapshotItem> items;

    private int dragStartX;
    private int clipWidth;
    private int headTailPadding;
    private int gap;

    private boolean enabled = true;
    private boolean dragging = false;
    private TrackSnapshot trackSnapshot;

    public ClipDragController(TrackController parent) {
        this.parent = parent;
        this.parent.addGestureListener(this);
        scroller = new EdgeScrollController(parent);
    }

    /**
     * Needs dragStartX to be set by onInterceptTouch first. It throws when the view has no entry
     * in lane 0, since every later step walks that lane.
     */
    private void startDrag(View view) {
        this.headTailPadding = parent.getTrackParent().getHeadTailPadding();
        gap = DensityUtils2.dpToPx(10);
        clipWidth = TrackDimens.trackHeightLarge;
        scroller.onDragStart(dragStartX);
        trackSnapshot = parent.getTrackParent().getTrackViewHelperAt(0);
        draggedItem = trackSnapshot.findItem(view);
        if (draggedItem == null) {
            throw new RuntimeException("can't find snapshot for trackView:" + view);
        }
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        parent.getScrollHost().addStopCheck(this);
        layoutItemsAroundDragged();
    }

    /**
     * Walks the lane rightwards from its leftmost captured entry and compares views with items
     * index by index; any mismatch means the clips now sit in another order.
     */
    private boolean isOrderChanged() {
        SnapshotItem first = draggedItem.getLane().firstItem();
        int i = 0;

        while (first != null) {
            if (first.getView() !=
                    items.get(i).getView()) {
                return true;
            }
            first = first.getPrevious();
            i++;
        }
        return false;
    }

    /**
     * Moves target a into the dragged clip's slot held by b and gives draggedCopy a's old
     * leftMargin, then re-sorts items. For example, a slot at 670 and a target at 760 leave the
     * target at 670 and draggedCopy at 760.
     */
    private void swapItems(SnapshotItem a, SnapshotItem b) {
        int leftMargin = a.getLayoutParams().leftMargin;
        a.getLayoutParams().leftMargin = b.getLayoutParams().leftMargin;
        draggedCopy.getLayoutParams().leftMargin = leftMargin;
        Collections.sort(
                items,
                (x, y) -> x.getLayoutParams().leftMargin - y.getLayoutParams().leftMargin);
        a.getView().requestLayout();
    }

    private void resetTranslation() {
        SnapshotItem snapshotItem = draggedItem.getLane().firstItem();
        while (snapshotItem != null) {
            snapshotItem.getView().setTranslationX(0);
            snapshotItem = snapshotItem.getPrevious();
        }
        parent.getTrackParent().requestLayout();
    }

    /**
     * Copies only width and topMargin back from the captured entries, which undoes the fixed drag
     * width. It then clears the translation, shows the splice connectors again and tells listeners
     * the drag ended.
     */
    private void commitDrag() {
        SnapshotItem snapshotItem = draggedItem.getLane().firstItem();
        while (snapshotItem != null) {
            TrackParent.LayoutParams base = snapshotItem.getBase().getLayoutParams();
            TrackParent.LayoutParams item = snapshotItem.getLayoutParams();
            base.width = item.width;
            base.topMargin = item.topMargin;
            snapshotItem = snapshotItem.getPrevious();
        }
        draggedItem.getView().setTranslationX(0);
        parent.getTrackParent().requestLayout();
        setSpliceConnectorsVisible(true);
        notifyDragState(false);
    }

    private void setSpliceConnectorsVisible(boolean visible) {
        for (TrackItemView connector : trackSnapshot.getConnectors()) {
            if (connector instanceof TrackSpliceConnector) {
                connector.getView().setAlpha(visible ? 1f : 0f);
                if (visible) {
                    connector.getView().bringToFront();
                }
            }
        }
    }

    /**
     * Listeners get the clips in the order of items, i.e. by current leftMargin; each view must be
     * a TrackClipItem or the cast throws.
     */
    private void notifyDragState(boolean dragging) {
        List<TrackClipItem> trackClips = new ArrayList<>();
        for (SnapshotItem item : items) {
            trackClips.add((TrackClipItem) item.getView());
        }
        TrackClipItem selectedClip = (TrackClipItem) draggedItem.getView();
        for (TrackEditListener trackListener : parent.getTrackListeners()) {
            trackListener.onTrackSelectionChanged(
                    dragging, selectedClip, trackClips);
        }
    }

    /**
     * Centres the dragged clip under the touch point in content coordinates and lines up the other
     * clips at steps of clipWidth plus gap. Example: dragStartX 500, padding 100, scrollX 300 and
     * clipWidth 60 give clipLeft 670; with a gap of 30, the left neighbours land at 580 and 490
     * and the right ones at 760 and 850.
     */
    private void layoutItemsAroundDragged() {
        int bleft = parent.getScrollView().getScrollX();
        // 开始选中的触点
        int draggingDistance = dragStartX - headTailPadding;
        int clipLeft = draggingDistance + bleft;
        clipLeft -= (clipWidth / 2);
        TrackParent.LayoutParams layoutParams = draggedItem.getBase()
                .getLayoutParams();
        layoutParams.width = clipWidth;
        layoutParams.leftMargin = clipLeft;
        draggedCopy = draggedItem.getBase().copy();
        draggedBase = draggedItem.getBase();
        items.add(draggedCopy);
        // getNext steps to the clip on the left, so margins shrink in this loop; getPrevious in
        // the next loop steps right.
        SnapshotItem item = draggedItem.getNext();
        int previousClipLeft = clipLeft;
        while (item != null) {
            layoutParams = item.getBase().getLayoutParams();
            layoutParams.width = clipWidth;
            previousClipLeft -=
                    (gap + layoutParams.width);
            layoutParams.leftMargin = previousClipLeft;
            items.add(item.getBase());
            item = item.getNext();
        }

        item = draggedItem.getPrevious();
        previousClipLeft = clipLeft;
        while (item != null) {
            layoutParams = item.getBase().getLayoutParams();
            layoutParams.width = clipWidth;
            previousClipLeft += gap + layoutParams.width;
            layoutParams.leftMargin = previousClipLeft;
            items.add(item.getBase());
            item = item.getPrevious();
        }

        Collections.sort(
                items,
                (x, y) -> x.getLayoutParams().leftMargin - y.getLayoutParams().leftMargin);

        setSpliceConnectorsVisible(false);
        draggedItem.getView().bringToFront();
    }

    /**
     * The dragged view's live leftMargin stays at clipLeft, so its centre on screen is clipLeft +
     * width/2 + delta. The first other item whose range holds that centre, ends included, is
     * swapped in. Example: clipLeft 670, width 60 and delta 100 give 800, which falls inside a
     * neighbour at 760..820.
     */
    private void moveDragged(final int delta, TrackClip view) {
        SnapshotItem dragged = draggedItem.getBase();
        ((View) view).setTranslationX(delta);
        int draggingCenter =
                dragged.getLayoutParams().leftMargin + dragged.getLayoutParams().width / 2 + delta;
        SnapshotItem target = null;
        int k = 0;
        while (k < items.size()) {
            SnapshotItem snapshotItem = items.get(k);
            if (snapshotItem.getView() == draggedItem.getView()) {
                k++;
                continue;
            }
            TrackParent.LayoutParams layoutParams = snapshotItem.getLayoutParams();
            int minX = layoutParams.leftMargin;
            int maxX = layoutParams.leftMargin + layoutParams.width;
            if (draggingCenter >= minX && draggingCenter <= maxX) {
                target = snapshotItem;
                break;
            }
            k++;
        }
        if (target != null) {
            SnapshotItem clone = draggedBase;
            // The copy is taken before swapItems moves the target, so it keeps the target's old
            // leftMargin, which becomes the dragged clip's slot.
            draggedBase = target.copy();
            swapItems(target, clone);
        }
    }

    /**
     * The scroll host runs this during auto-scroll to redo hit testing at the scrolled offset; it
     * always returns false.
     */
    @Override
    public boolean isAtEdge(final int currentX, final int clipRight) {
        scroller.setCurrentX(currentX);
        moveDragged(scroller.getScrollOffset(), (TrackClip) draggedItem.getView());
        return false;
    }

    /**
     * Handles each pointer event after interception: the distance from the drag start becomes the
     * scroller's base offset, and the clip then moves by the scroller's combined offset.
     */
    @Override
    public void onTouchDown(TrackClip view, @NonNull MotionEvent event) {
        if (!enabled) {
            return;
        }
        int rawX = (int) event.getRawX();
        int deltaX = rawX - dragStartX;
        scroller.setBaseOffset(deltaX);
        moveDragged(scroller.getScrollOffset(), view);
        scroller.onScrollPosition(rawX);
    }

    @Override
    public void onSelectChanged(TrackClip view, boolean selected) {
    }

    /**
     * Any intercepted touch starts a drag while the controller is enabled. The raw start X feeds
     * the layout done in startDrag, and disallowing interception keeps later events coming here.
     */
    @Override
    public boolean onInterceptTouch(TrackClip view, @NonNull MotionEvent event) {
        if (!enabled) {
            return false;
        }
        dragging = true;
        dragStartX = (int) event.getRawX();
        int dragStartY = (int) event.getRawY();
        parent.clearSelection();
        parent.getTrackParent().setAutoUpdateTrackSliderByTime(false);
        //阻止父布局拦截后续的触摸事件
        view.getView().getParent().requestDisallowInterceptTouchEvent(true);
        parent.refreshScroll();
        view.setDragging(true);
        startDrag((View) view);
        ViewUtils.vibrate(parent.getContext());
        return true;
    }

    /**
     * Undoes the interception set-up. If the order is unchanged, commitDrag restores the lane; if
     * it changed, the translations are cleared and listeners receive dragging=true with the new
     * order. The splice connectors are shown again only in the first case.
     */
    @Override
    public void onTouchUp(TrackClip view, @NonNull MotionEvent event) {
        if (!enabled) {
            return;
        }
        parent.getScrollHost().resetScroll();
        parent.getScrollHost().removeStopCheck(this);
        parent.getTrackParent().setAutoUpdateTrackSliderByTime(true);
        if (view.getView().getParent() != null) {
            view.getView().getParent().requestDisallowInterceptTouchEvent(false);
        }
        view.setDragging(false);
        if (!isOrderChanged()) {
            commitDrag();
            dragging = false;
            return;
        }
        resetTranslation();
        notifyDragState(true);
        dragging = false;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
