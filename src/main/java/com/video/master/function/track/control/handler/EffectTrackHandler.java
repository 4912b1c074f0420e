/*
 * Builds an effect-track editor: the superclass gets the parent and scroll host, and this subclass
 * supplies the slider bar view and a track config from TrackDimens.trackHeightSmall and 5 dp. It
 * then attaches a trim handler and a drag handler to the inherited controller, so both act on the
 * same selection and listeners. The three setters only forward switches to those handlers.
 */
package com.video.master.function.track.control.handler;

import android.content.Context;

import com.video.master.function.track.base.TrackBar;
import com.video.master.function.track.base.TrackConfig;
import com.video.master.function.track.base.TrackDimens;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.control.TimelineScrollController;
import com.video.master.function.track.control.TrackEventController;
import com.video.master.function.track.widget.EffectTrackSliderControlView;
import com.video.master.utils.DensityUtils2;

public class EffectTrackHandler extends TrackEventController {

    private final TrimHandler trimHandler;
    private final DragHandler dragHandler;

    public EffectTrackHandler(TrackParent trackParent, TimelineScrollController scrollHost) {
        super(trackParent, scrollHost);
        // Both handlers use the controller inherited from the superclass; the drag handler
        // registers itself as a gesture listener and the trim handler sets the touch listener of
        // the container bar.
        trimHandler = new TrimHandler(controller);
        dragHandler = new DragHandler(controller);
    }

    @Override
    protected TrackBar createTrackStyle(Context context) {
        return new EffectTrackSliderControlView(context);
    }

    @Override
    protected TrackConfig createTrackConfig() {
        return TrackConfig.createDefault(TrackDimens.trackHeightSmall, DensityUtils2.dpToPx(5.0F));
    }

    public void setDragEnabled(boolean dragEnabled) {
        dragHandler.setEnabled(dragEnabled);
    }

    public void setTrimEnabled(boolean trimEnabled) {
        trimHandler.setEnabled(trimEnabled);
    }

    public void setOverflowAllowed(boolean allowed) {
        dragHandler.setOverflowAllowed(allowed);
    }
}
