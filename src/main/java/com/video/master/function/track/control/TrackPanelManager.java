/*
 * Builds the editing track panel from a fragment's layout. It creates the timeline scroll
 * controller first, then the video and effect tracks, the zoom controller that links them, and the
 * slider holder and factory. Both track parents are attached to one timeline scale, so zooming
 * resizes them together.
 */
package com.video.master.function.track.control;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.video.master.R;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.track.TrackSliderOperatorHolder;
import com.video.master.function.track.clip.VideoClipControl;
import com.video.master.function.track.control.handler.EffectTrackHandler;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.scroll.EditHorizontalScrollView;
import com.video.master.function.track.widget.TimelineView;
import com.video.master.function.track.widget.TrackSliderFactory;

public class TrackPanelManager {

    private final VideoEditBaseFragment fragment;
    private TimelineScrollController timelineController;
    private VideoClipControl videoTrackController;
    private EffectTrackHandler effectTrack;
    private TrackZoomController zoomController;
    private TrackSliderFactory sliderFactory;
    private TrackSliderOperatorHolder sliderHolder;

    public TrackPanelManager(@NonNull VideoEditBaseFragment fragment, View view) {
        this.fragment = fragment;
        // The timeline controller must exist before initTracks, which attaches the tracks to its
        // scale and hands it to each track controller.
        initTimeline(view);
        initTracks(view);
    }

    private void initTimeline(View view) {
        TimelineView timeline = view.findViewById(R.id.timeline);
        ScrollView verticalScroll = view.findViewById(R.id.edit_vertical_scrollview);
        EditHorizontalScrollView horizontalScroll = view.findViewById(R.id.edit_horizontal_scrollview);
        timelineController = new TimelineScrollController(timeline, verticalScroll, horizontalScroll);
    }

    private void initTracks(View view) {
        TrackParent videoTrack = view.findViewById(R.id.video_track);
        TrackParent effectTrack = view.findViewById(R.id.effect_track);
        // Both parents share the one TimelineScale, keeping video and effect items aligned in
        // pixels.
        timelineController.getContract().attachTo(videoTrack);
        timelineController.getContract().attachTo(effectTrack);

        videoTrackController = new VideoClipControl(videoTrack, timelineController);
        this.effectTrack = new EffectTrackHandler(effectTrack, timelineController);
        // Needs both track controllers, so it is created after them.
        this.zoomController = new TrackZoomController(videoTrackController.getTrackController(), this.effectTrack.getTrackController());
        // Receives this manager before sliderFactory is assigned and before the zoom callback is
        // set, so getSliderFactory returns null if called from within its constructor.
        this.sliderHolder = new TrackSliderOperatorHolder(fragment, this);
        this.sliderFactory = new TrackSliderFactory(view.getContext());
        // onScale calls this callback, so it must be set before the first pinch.
        zoomController.setCallback(this.sliderHolder.getVideoProxy());
    }

    public EffectTrackHandler getEffectTrack() {
        return effectTrack;
    }

    public TimelineScrollController getTimelineController() {
        return timelineController;
    }

    public TrackZoomController getZoomController() {
        return zoomController;
    }

    public TrackSliderOperatorHolder getSliderHolder() {
        return sliderHolder;
    }

    public TrackSliderFactory getSliderFactory() {
        return sliderFactory;
    }

    public VideoClipControl getVideoTrackController() {
        return videoTrackController;
    }

}
