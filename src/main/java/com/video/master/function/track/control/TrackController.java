/*
 * Holds the shared state of one track editor: the parent that lays out clips, the bar view drawn
 * around the selected clip, and the scroll host that owns the horizontal scroll view and the edit
 * listeners. Handlers built on it read and change the selection through selectTrackView,
 * clearSelection and the public selectedView field. Each selection change that reaches the
 * listeners is sent to the scroll host's listener list. Instances come only from Builder, which
 * rejects a missing parent, bar or scroll host.
 */
package com.video.master.function.track.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.video.master.function.track.base.TrackBar;
import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackItemView;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.listener.TrackEditListener;
import com.video.master.function.track.listener.TrackTouchListener;
import com.video.master.function.track.listener.TrackViewListener;
import com.video.master.function.track.scroll.EditHorizontalScrollView;
import com.video.master.function.track.snapshot.TrackSnapshot;
import com.video.master.utils.Filter;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 轨道控制器，用于控制轨道行为
 */
public class TrackController {
    /**
     * Filled by addGestureListener, which skips a listener already in the list.
     */
    final List<TrackTouchListener> gestureListeners = new CopyOnWriteArrayList<>();
    final List<TrackViewListener> selectionListeners = new CopyOnWriteArrayList<>();
    @NonNull
    private final TrackParent trackParent;
    @NonNull
    private final Context context;
    @NonNull
    private final TrackBar container;
    @NonNull
    private final TimelineScrollController scrollHost;
    /**
     * Set from a TrackClip by selectTrackView and cast back to TrackClip whenever it is read; null
     * means nothing is selected.
     */
    @Nullable
    public View selectedView;

    private TrackController(@NonNull TrackParent trackParent, @NonNull TrackBar container, @NonNull TimelineScrollController scrollHost) {
        this.trackParent = trackParent;
        this.container = container;
        this.scrollHost = scrollHost;
        // The context is read once from the parent, so getContext and getScreenWidth do not go
        // back to the view.
        this.context = trackParent.getContext();
    }

    public void addGestureListener(TrackTouchListener trackTouchListener) {
        if (!gestureListeners.contains(trackTouchListener)) {
            gestureListeners.add(trackTouchListener);
        }
    }

    public TrackSnapshot getTrackHelper() {
        return trackParent.getTrackViewHelper();
    }

    @UiThread
    public void clearSelection() {
        //清除选中item
        if (selectedView == null) return;
        View deselectedView = selectedView;
        View container = this.container.getView();
        // If the bar is already detached, only the field is cleared: the clip keeps its trim state
        // and no listener hears of the deselection.
        if (container.getParent() == null) {
            selectedView = null;
            return;
        }
        // The bar is removed first, then trimming is turned off on the old clip, then listeners
        // get false, so listeners see a state with no bar and no selection.
        trackParent.removeView(container);
        ((TrackClip) selectedView).setTrimmable(false);

        selectedView = null;
        for (TrackEditListener listener : getTrackListeners()) {
            listener.onTrackStateChanged((TrackClip) deselectedView, false);
        }
    }

    /**
     * Visits the parent's children in index order, casting each to TrackItemView, and returns the
     * first one the filter accepts, or null when none does or there are no children.
     */
    public TrackItemView findTrackView(Filter<TrackItemView> condition) {
        int childCount = trackParent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TrackItemView child = (TrackItemView) trackParent.getChildAt(i);
            if (condition.accept(child)) return child;
        }
        return null;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public EditHorizontalScrollView getScrollView() {
        return scrollHost.getHorizontalScroll();
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Nullable
    public TrackClip getSelectedView() {
        if (selectedView == null) {
            return null;
        } else return ((TrackClip) selectedView);
    }

    @NonNull
    public TrackBar getContainer() {
        return container;
    }

    public List<TrackEditListener> getTrackListeners() {
        return scrollHost.getListeners();
    }

    @NonNull
    public TimelineScrollController getScrollHost() {
        return scrollHost;
    }

    @NonNull
    public TrackParent getTrackParent() {
        return trackParent;
    }

    /**
     * Locks touch on the horizontal scroll view; the drag and trim handlers call this when their
     * gesture starts.
     */
    public void refreshScroll() {
        scrollHost.getHorizontalScroll().lockTouch();
    }

    /**
     * 选择选中TrackView
     */
    @UiThread
    public void selectTrackView(TrackClip trackView) {
        // Reselecting the current clip does nothing, so listeners are not told twice.
        if (selectedView == trackView) return;
        // The old clip only loses its trim state here; listeners get the true call for the new
        // clip but no false call for the old one.
        if (selectedView != null) {
            ((TrackClip) selectedView).setTrimmable(false);
        }
        selectedView = (View) trackView;

        //复制插件的LayoutParams作为容器bar的参数
        TrackParent.LayoutParams cp = trackView.getTrackLayoutParams();
        TrackParent.LayoutParams bp = new TrackParent.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View container = this.container.getView();
        int uniqueId = trackView.getUniqueId();
        // The bar is anchored in size and on every side to the clip's unique id, and takes the
        // clip's trackIndex, so its placement follows the clip when the parent lays out.
        bp.sizeAnchorId = uniqueId;
        bp.topAnchorTopId = uniqueId;
        bp.bottomAnchorBottomId = uniqueId;
        bp.leftAnchorLeftId = uniqueId;
        bp.rightAnchorRightId = uniqueId;
        // Example: side bars totalling 40 px and a clip end padding of 10 px give rightMargin 5
        // and widthAdjust 30.
        bp.rightMargin = trackView.getContentEndPadding() / 2;
        bp.trackIndex = cp.trackIndex;
        //容器bar要额外加上左右bar的尺寸
        bp.widthAdjust = this.container.getHorizonBarTotalWidth() - trackView.getContentEndPadding();
        bp.heightAdjust = this.container.getVerticalBarTotalHeight();

        container.setLayoutParams(bp);
        // The bar is added only once; when the selection moves to another clip the same view stays
        // attached and just gets the new layout params.
        if (container.getParent() == null) {
            trackParent.addView(container);
        }
        trackView.setTrimmable(true);
        for (TrackEditListener listener : getTrackListeners()) {
            listener.onTrackStateChanged(trackView, true);
        }
    }

    public static class Builder {
        private TrackParent trackParent;
        private TrackBar container;
        private TimelineScrollController scrollHost;

        /**
         * Each of the three setters must have been called with a non-null value, or
         * Objects.requireNonNull throws a NullPointerException here.
         */
        public TrackController build() {
            return new TrackController(Objects.requireNonNull(trackParent), Objects.requireNonNull(container), Objects.requireNonNull(scrollHost));
        }

        public Builder setContainer(TrackBar container) {
            this.container = container;
            return this;
        }

        public Builder setScrollHost(TimelineScrollController scrollHost) {
            this.scrollHost = scrollHost;
            return this;
        }

        public Builder setTrackParent(TrackParent trackParent) {
            this.trackParent = trackParent;
            return this;
        }
    }
}
