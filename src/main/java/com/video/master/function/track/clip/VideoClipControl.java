/*
 * Sets up track event handling for the video lane. It supplies the slider view and default config
 * that the superclass asks for, builds the trim and drag controllers on the inherited controller,
 * and forwards the enable switches and the drag state to them.
 */
package com.video.master.function.track.clip;

import android.content.Context;

import com.video.master.function.track.base.TrackBar;
import com.video.master.function.track.base.TrackConfig;
import com.video.master.function.track.base.TrackDimens;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.widget.VideoTrackSliderControlView;
import com.video.master.function.track.control.TimelineScrollController;
import com.video.master.function.track.control.TrackEventController;
import com.video.master.utils.DensityUtils2;

public class VideoClipControl extends TrackEventController {

    private final ClipTrimController trimController;
    private final ClipDragController dragController;

    public VideoClipControl(TrackParent trackParent, TimelineScrollController scrollController) {
        super(trackParent, scrollController);
        // Both share the controller from the superclass; the drag controller registers itself as
        // its gesture listener.
        trimController = new ClipTrimController(controller);
        dragController = new ClipDragController(controller);
    }

    @Override
    protected TrackBar createTrackStyle(Context context) {
        return new VideoTrackSliderControlView(context);
    }

    @Override
    protected TrackConfig createTrackConfig() {
        return TrackConfig.createDefault(
                TrackDimens.trackHeightLarge,
                DensityUtils2.dpToPx(4)
        );
    }

    /**
     * True from an intercepted drag until the finger lifts.
     */
    public boolean isClipDragging() {
        return dragController.isDragging();
    }

    public void setDragEnabled(final boolean enabled) {
        dragController.setDragEnabled(enabled);
    }

    /**
     * Forwards to the trim handler's enabled flag, which startTrim checks before it does anything.
     */
    public void setTrimEnabled(final boolean enabled) {
        trimController.setEnabled(enabled);
    }
}
