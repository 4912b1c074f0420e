/*
 * Frozen record of one clip view in a lane. Bounds, translation and its own copy of the layout
 * params are read once at construction, so later edits to the live view don't change it.
 * Neighbours are found by position in the lane's list, and getBase lazily supplies a ViewSnapshot
 * that reads and writes the live view.
 */
package com.video.master.function.track.snapshot;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.base.TrackRange;

public class LayoutSnapshot implements SnapshotItem {

    @NonNull
    private final View view;

    @NonNull
    private final TrackLaneSnapshot lane;

    private SnapshotItem next;

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    public final float translationX;
    public final float translationY;
    /**
     * A separate instance from the view's params, so writes to it, as the drag controller makes to
     * draggedCopy, leave the live layout alone.
     */
    public final TrackParent.LayoutParams layoutParams;

    public LayoutSnapshot(@NonNull final View view,
                          @NonNull final TrackLaneSnapshot lane) {
        this.view = view;
        this.lane = lane;
        left = view.getLeft();
        top = view.getTop();
        right = view.getRight();
        bottom = view.getBottom();
        translationX = view.getTranslationX();
        translationY = view.getTranslationY();
        layoutParams = new TrackParent.LayoutParams((TrackParent.LayoutParams) view.getLayoutParams());
    }

    /**
     * The copy gets its own layout params but shares the view, the lane and any base created so
     * far.
     */
    private LayoutSnapshot(final LayoutSnapshot other) {
        this.view = other.view;
        this.lane = other.lane;
        this.left = other.left;
        this.top = other.top;
        this.right = other.right;
        this.bottom = other.bottom;
        this.translationX = other.translationX;
        this.translationY = other.translationY;
        this.layoutParams = new TrackParent.LayoutParams(other.layoutParams);
        this.next = other.next;
    }

    /**
     * Lane items are sorted by left, so index + 1 is the clip to the right, while getNext uses
     * index - 1, the clip to the left.
     */
    @Nullable
    @Override
    public SnapshotItem getPrevious() {
        return lane.itemAt(getIndex() + 1);
    }

    @NonNull
    @Override
    public TrackRange getTrack() {
        return lane.track;
    }

    @Override
    public int getLeft() {
        return left;
    }

    /**
     * Created once per instance, on the first call and under a lock; a copy made after that shares
     * the same base.
     */
    @Override
    public SnapshotItem getBase() {
        if (next != null) {
            return next;
        }
        synchronized (this) {
            if (next == null) {
                next = new ViewSnapshot(view, lane);
            }
            return next;
        }
    }

    @Override
    public int getStartPosition() {
        return getLayoutParams().leftMargin;
    }

    @Override
    public SnapshotItem copy() {
        return new LayoutSnapshot(this);
    }

    @NonNull
    @Override
    public TrackClip getTrackView() {
        return (TrackClip) view;
    }


    @Override
    @NonNull
    public View getView() {
        return view;
    }

    /**
     * Width from the captured bounds, which can differ from layoutParams.width.
     */
    @Override
    public int getWidth() {
        return right - left;
    }

    @Nullable
    @Override
    public SnapshotItem getNext() {
        return lane.itemAt(getIndex() - 1);
    }

    @NonNull
    @Override
    public TrackLaneSnapshot getLane() {
        return lane;
    }

    @Override
    public int getTrackIndex() {
        return getLayoutParams().trackIndex;
    }

    @Override
    public float getTranslationX() {
        return translationX;
    }


    @Override
    public int getRight() {
        return right;
    }

    @NonNull
    @Override
    public TrackParent.LayoutParams getLayoutParams() {
        return layoutParams;
    }


    @Override
    public float getX() {
        return left + translationX;
    }


    /**
     * Position of this exact entry in the lane's list; both neighbour lookups depend on it.
     */
    public int getIndex() {
        return lane.indexOfItem(this);
    }


}
