/*
 * Marker interface for clips, adding nothing to TrackClip.
 */
package com.video.master.function.track.base;

public interface TrackClipItem extends TrackClip{
}
