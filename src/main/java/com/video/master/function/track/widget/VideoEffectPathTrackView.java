/*
 * Draws several effect clips inside one view. Each bound TrackDataWrapper is passed to the
 * PathRenderer that EffectThumbnailProvider returns for it: once through bind, then on every draw,
 * along with the pixel span that its start and end times map to. Wrappers that have no renderer
 * are skipped in both steps. Nothing is drawn until setTimelineDisplayScale has supplied a scale;
 * refresh only requests a redraw.
 */
package com.video.master.function.track.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.function.bitmapcache.EffectThumbnailProvider;
import com.video.master.function.edit.track.TrackDataWrapper;
import com.video.master.function.track.base.TimelineScale;
import com.video.master.function.track.base.TrackItemView;
import com.video.master.function.track.base.TrackParent;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于同时显示多个模板效果的显示控件
 */
public class VideoEffectPathTrackView extends View implements TrackItemView {

    private final List<TrackDataWrapper<?>> dataWrappers = new ArrayList<>();

    // 参与绘制的绘制器
    private final EffectThumbnailProvider renderers = new EffectThumbnailProvider();

    public VideoEffectPathTrackView(Context context) {
        super(context);
    }

    public void refresh() {
        invalidate();
    }

    public void bindDataWrappers(List<TrackDataWrapper<?>> dataWrappers) {
        // The entries are copied into this view's own list, so later changes to the caller's list
        // do not affect drawing until the next bind.
        this.dataWrappers.clear();
        this.dataWrappers.addAll(dataWrappers);

        // bind is called once per wrapper here, while draw is called for each wrapper on every
        // frame.
        for (TrackDataWrapper<?> renderer : this.dataWrappers) {
            final PathRenderer pathRenderer = this.renderers.getDrawer(renderer);
            if (pathRenderer == null) {
                continue;
            }
            pathRenderer.bind(this, renderer);
        }

        invalidate();
    }

    @Override
    public int getUniqueId() {
        return hashCode();
    }

    @NonNull
    @Override
    public TrackParent.LayoutParams getTrackLayoutParams() {
        return (TrackParent.LayoutParams) getLayoutParams();
    }

    @Override
    public boolean isLayoutDeferred() {
        return true;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (timelineScale == null) {
            return;
        }

        for (TrackDataWrapper<?> renderer : dataWrappers) {
            // left and right are pixel positions taken straight from the scale. top is always 0
            // and bottom is the view height.
            int left = timelineScale.timeToPixels(renderer.getStartTime());
            int right = timelineScale.timeToPixels(renderer.getEndTime());

            final PathRenderer pathRenderer = this.renderers.getDrawer(renderer);
            if (pathRenderer == null) {
                continue;
            }
            pathRenderer.draw(canvas, this, renderer, left, 0, right, getHeight());
        }
    }

    private TimelineScale timelineScale;

    /**
     * This only stores the scale and does not redraw; call refresh to draw with it.
     */
    public void setTimelineDisplayScale(TimelineScale timelineScale1) {
        this.timelineScale = timelineScale1;
    }


    /**
     * A renderer receives the host view and the wrapper it was looked up for, in both bind and
     * draw.
     */
    public interface PathRenderer {

        void bind(VideoEffectPathTrackView self, TrackDataWrapper<?> wrapper);

        void draw(Canvas canvas, VideoEffectPathTrackView self, TrackDataWrapper<?> wrapper, int left, int top, int right, int bottom);
    }

    public VideoEffectPathTrackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEffectPathTrackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
