/*
 * Common view of a clip in a track lane, backed either by values frozen at capture time
 * (LayoutSnapshot) or by the live view (ViewSnapshot); getBase leads from the first to the second,
 * and copy freezes an entry into a new LayoutSnapshot.
 */
package com.video.master.function.track.snapshot;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.base.TrackRange;

public interface SnapshotItem {

    @Nullable
    SnapshotItem getPrevious();

    @NonNull
    TrackRange getTrack();

    int getLeft();

    /**
     * 获取存储在Parent里的元素
     */
    SnapshotItem getBase();

    /**
     * @return leftMargin
     */
    int getStartPosition();

    SnapshotItem copy();

    @NonNull
    TrackClip getTrackView();

    @Nullable
    SnapshotItem getNext();

    @NonNull
    TrackLaneSnapshot getLane();

    int getTrackIndex();

    float getTranslationX();

    int getRight();

    @NonNull
    TrackParent.LayoutParams getLayoutParams();

    float getX();

    @NonNull
    View getView();

    int getWidth();
}
