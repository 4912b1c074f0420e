/*
 * Central handle for the editing timeline. It holds the horizontal and vertical scroll views, the
 * timeline view, the time-pixel adapter and the track edit listeners. It also keeps a one-view
 * lock that long presses take before dragging. Scroll position becomes time through the adapter's
 * scale, and total duration comes from the edit data manager.
 */
package com.video.master.function.track.control;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.track.listener.TrackEditListener;
import com.video.master.function.track.scroll.AutoScroller;
import com.video.master.function.track.scroll.EditHorizontalScrollView;
import com.video.master.function.track.widget.TimelineView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TimelineScrollController {
    /**
     * Copy-on-write, so the list can be changed while callers iterate over what getListeners
     * returned.
     */
    private final List<TrackEditListener> listeners = new CopyOnWriteArrayList<>();
    @NonNull
    private final TimelineAdapter adapter;

    @NonNull
    private final EditHorizontalScrollView horizontalScroll;
    @NonNull
    private final ScrollView verticalScroll;
    @NonNull
    private final TimelineView timeline;
    /**
     * The view holding the lock, or null when free; selectView only takes it when free and
     * clearSelection frees it.
     */
    private View selectedView;


    public TimelineScrollController(@NonNull TimelineView timeline, @NonNull ScrollView verticalScroll, @NonNull EditHorizontalScrollView horizontalScroll) {
        this.timeline = timeline;
        this.verticalScroll = verticalScroll;
        this.horizontalScroll = horizontalScroll;
        // Must follow the timeline assignment, because the adapter's constructor reads
        // getTimeline().
        adapter = new TimelineAdapter(this);
    }

    /**
     * Returns false without changing anything while another view holds the lock, so only one view
     * can hold it at a time.
     */
    public boolean selectView(View element) {
        if (selectedView != null) {
            return false;
        }
        selectedView = element;
        return true;
    }

    @UiThread
    public void addListener(TrackEditListener listener) {
        // Duplicate registrations are ignored.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setScrollLocked(boolean locked) {
        horizontalScroll.setAutoScrolling(locked);
    }

    public void scrollToProgress(@FloatRange(from = 0, to = 1) float progress) {
        horizontalScroll.setAutoScrollSpeed(progress);
    }

    @NonNull
    public EditHorizontalScrollView getHorizontalScroll() {
        return horizontalScroll;
    }

    public long getScrollTime() {
        int scrollX = horizontalScroll.getScrollX();
        // Converts the current horizontal scroll offset to time with the shared timeline scale.
        return adapter.pixelToTime(scrollX);
    }

    @UiThread
    public List<TrackEditListener> getListeners() {
        return listeners;
    }

    @NonNull
    public TimelineAdapter getContract() {
        return adapter;
    }

    @NonNull
    public TimelineView getTimeline() {
        return timeline;
    }


    public long getTotalDuration() {
        return VideoEditDataManager.getInstance().sumTrimmedLength();
    }

    public boolean hasSelectedView() {
        return selectedView != null;
    }

    @UiThread
    public void addStopCheck(@NonNull AutoScroller.StopCheck stopCheck) {
        horizontalScroll.addStopCheck(stopCheck);
    }

    public void clearSelection() {
        selectedView = null;
    }

    @UiThread
    public void removeListener(TrackEditListener listener) {
        listeners.remove(listener);
    }

    public void resetScroll() {
        horizontalScroll.stopAutoScroll();
    }

    @UiThread
    public void removeStopCheck(@NonNull AutoScroller.StopCheck stopCheck) {
        horizontalScroll.removeStopCheck(stopCheck);
    }

}
