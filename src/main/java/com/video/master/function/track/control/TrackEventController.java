/*
 * Connects track clip views to touch handling and selection. The constructor installs the config
 * and this object as the parent's event handler, builds the TrackController, then wires children
 * already present. Each wired view gets a LongTouchDetector. A long press takes the scroll
 * controller's one-view lock and can be vetoed by any gesture listener. Drags and the release go
 * to the gesture listeners, and a plain tap changes selection through handleTouchUp, subject to
 * state.
 */
package com.video.master.function.track.control;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.video.master.function.track.base.TrackBar;
import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackConfig;
import com.video.master.function.track.base.TrackItemView;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.listener.LongTouchDetector;
import com.video.master.function.track.listener.TrackTouchListener;
import com.video.master.function.track.listener.TrackViewListener;

public abstract class TrackEventController implements TrackViewListener {
    private TrackClipHelper clipHelper;
    protected TrackController controller;
    // -1 ignores touch-up selection; 1 and 2 restrict clearing and selecting.
    private int state = 0;

    public TrackEventController(@NonNull TrackParent parent, @NonNull TimelineScrollController scrollController) {
        TrackConfig config = createTrackConfig();
        parent.setDefaultTrackConfig(config);
        parent.setTrackEventHandler(this);

        TrackController.Builder builder = new TrackController.Builder();
        builder.setTrackParent(parent);
        builder.setContainer(createTrackStyle(parent.getContext()));
        builder.setScrollHost(scrollController);
        this.controller = builder.build();

        // Children already in the parent get the same wiring that onViewAttached gives any view
        // passed to it.
        attachExistingViews(parent);
    }

    private void attachExistingViews(TrackParent parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            onViewAttached(childAt);
            String message = "re-attach view:" + childAt;
        }
    }

    /**
     * Only trimmable clips react. A tap on an unselected clip selects it and a tap on the selected
     * one clears it, each gated by state.
     */
    private void handleTouchUp(TrackClip trackView) {
        if (state == -1) {
            return;
        }
        if (trackView.isTrimmable()) {
            if (controller.selectedView != trackView) {
                if (state != 2) {
                    controller.selectTrackView(trackView);
                }
            } else if (state != 1) {
                controller.clearSelection();
            }
        }
    }

    @Override
    public void onViewAttached(View element) {
        // Views with deferred layout get no touch listener and no selection listener callbacks.
        if (((TrackItemView) element).isLayoutDeferred()) {
            return;
        }
        // Every other attached child must be a TrackClip, or this cast fails.
        final TrackClip trackView = (TrackClip) element;
        element.setOnTouchListener(new LongTouchDetector(350) {
            @Override
            protected void onTouchDown() {
                // Each new touch frees the scroll controller's view lock.
                controller.getScrollHost().clearSelection();
            }

            @Override
            protected boolean onLongPressDetected(MotionEvent event) {
                // A long press is refused during pinch scaling, when another view holds the lock,
                // or when any gesture listener declines; all listeners must agree for it to count.
                if (controller.getScrollView().isScaling()) {
                    return false;
                }
                if (!controller.getScrollHost().selectView(element)) {
                    return false;
                }
                for (TrackTouchListener gestureListener : controller.gestureListeners) {
                    if (!gestureListener.onInterceptTouch(trackView, event)) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void onLongDrag(MotionEvent e) {
                for (TrackTouchListener gestureListener : controller.gestureListeners) {
                    gestureListener.onTouchDown(trackView,e);
                }
            }

            @Override
            protected void onLongPressEnd(MotionEvent event) {
                for (TrackTouchListener gestureListener : controller.gestureListeners) {
                    gestureListener.onTouchUp(trackView, event);
                }
                controller.getScrollHost().clearSelection();
            }

            @Override
            public void onTouchEnd(boolean isLongPressed) {
                // While the lock taken by a long press is still held, this end of touch is
                // ignored.
                boolean hasSelectedView = controller.getScrollHost().hasSelectedView();
                if (hasSelectedView) {
                    return;
                }
                // Only a short tap changes selection; gesture listeners hear about both kinds.
                if (!isLongPressed) {
                    handleTouchUp(trackView);
                }
                for (TrackTouchListener gestureListener : controller.gestureListeners) {
                    gestureListener.onSelectChanged(trackView, isLongPressed);
                }
            }

        });
        for (TrackViewListener trackControllerListener : controller.selectionListeners) {
            trackControllerListener.onViewAttached(element);
        }

    }


    @Override
    public void onViewDetached(View view) {
        for (TrackViewListener trackControllerListener : controller.selectionListeners) {
            trackControllerListener.onViewDetached(view);
        }
    }

    public TrackClip getSelectedClip() {
        long playerPosition = controller.getScrollHost().getScrollTime();
        return findClipAt(playerPosition);
    }

    public TrackClip findClipAt(long position) {
        int childCount = controller.getTrackParent().getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = controller.getTrackParent().getChildAt(i);
            if (view instanceof TrackClip) {
                TrackClip trackView = (TrackClip) view;
                // Bounds are inclusive, so at a shared boundary the child earlier in the parent
                // wins; returns null when no clip covers the position.
                if (position >= trackView.getTrackStartTime() && position <= trackView.getTrackEndTime()) {
                    return trackView;
                }
            }
        }
        return null;
    }

    public TrackClipHelper getClipHelper() {
        if (clipHelper != null) {
            return clipHelper;
        }

        // Created once under this object's lock; later calls return the same helper.
        synchronized (TrackEventController.this) {
            if (clipHelper == null) {
                clipHelper = new TrackClipHelper(controller);
            }
        }
        return clipHelper;
    }

    protected abstract TrackConfig createTrackConfig();

    protected abstract TrackBar createTrackStyle(Context context);

    @NonNull
    public TrackController getTrackController() {
        return controller;
    }

    public void setState(int state) {
        this.state = state;
    }
}
