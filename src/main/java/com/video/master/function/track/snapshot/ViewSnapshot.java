/*
 * Live counterpart of LayoutSnapshot: every getter reads the view or its current layout params at
 * call time, so writing through getLayoutParams edits the real layout. It has no neighbours, is
 * its own base, and copy freezes its current state into a new LayoutSnapshot.
 */
package com.video.master.function.track.snapshot;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.base.TrackRange;

public class ViewSnapshot implements SnapshotItem {
    @NonNull
    private final View view;
    @NonNull
    private final TrackSnapshot owner;

    public ViewSnapshot(@NonNull final View view,
                        @NonNull final TrackLaneSnapshot lane) {
        this.view = view;
        // Only the owner is kept; the lane is looked up again on each call.
        this.owner = lane.owner;
    }

    @NonNull
    @Override
    public TrackRange getTrack() {
        return getLane().track;
    }

    @Override
    public int getLeft() {
        return view.getLeft();
    }

    @Override
    public SnapshotItem getBase() {
        return this;
    }

    @Override
    public int getStartPosition() {
        return getLayoutParams().leftMargin;
    }


    @Override
    public SnapshotItem copy() {
        return new LayoutSnapshot(view, getLane());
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

    @Override
    public int getWidth() {
        return view.getWidth();
    }

    /**
     * Has no neighbour links, so walks along a lane have to start from a LayoutSnapshot.
     */
    @Nullable
    @Override
    public SnapshotItem getNext() {
        return null;
    }

    @Nullable
    @Override
    public SnapshotItem getPrevious() {
        return null;
    }


    /**
     * Resolved from the view's current trackIndex, so the result follows the view if that index
     * changes.
     */
    @NonNull
    @Override
    public TrackLaneSnapshot getLane() {
        return owner.getLane(getTrackIndex());
    }

    @Override
    public int getTrackIndex() {
        return getLayoutParams().trackIndex;
    }

    @Override
    public float getTranslationX() {
        return view.getTranslationX();
    }


    @Override
    public int getRight() {
        return view.getRight();
    }

    @NonNull
    @Override
    public TrackParent.LayoutParams getLayoutParams() {
        return (TrackParent.LayoutParams) view.getLayoutParams();
    }


    @Override
    public float getX() {
        return view.getX();
    }


}
