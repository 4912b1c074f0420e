/*
 * Remembers the selected clip and reports each selection change as a code that encodes the kinds
 * of the previous and the new selection.
 */
package com.video.master.function.track.control;

import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackClipItem;

public class TrackSelectionState {
    private TrackClip selectedClip;

    /**
     * Selecting with nothing selected before gives 5 for a TrackClipItem and 6 otherwise. From an
     * item, 1 means an item and 2 a clip; from a clip, 4 means an item and 3 a clip. Deselecting
     * gives 0 with nothing before, 7 after an item and 8 after a clip. Selecting the same view
     * again still yields 1 or 3.
     */
    public int updateSelection(TrackClip view, boolean selectNewView) {
        TrackClip lastSelectView = selectedClip;
        if (selectNewView) {
            selectedClip = view;
        } else {
            selectedClip = null;
        }
        if (selectNewView) {
            if (lastSelectView == null) {
                if (view instanceof TrackClipItem) {
                    return 5;
                } else {
                    return 6;
                }
            } else {
                if (lastSelectView instanceof TrackClipItem) {
                    // clip_item -> clip_item
                    if (view instanceof TrackClipItem) {
                        return 1;
                    } else {
                        // clip_item -> clip
                        return 2;
                    }
                } else {
                    // clip -> clip_item
                    if (view instanceof TrackClipItem) {
                        return 4;
                    } else {
                        // clip -> clip
                        return 3;
                    }
                }
            }
        } else {
            if (lastSelectView == null) {
                return 0;
            } else if (lastSelectView instanceof TrackClipItem) {
                return 7;
            } else {
                return 8;
            }
        }
    }
}
