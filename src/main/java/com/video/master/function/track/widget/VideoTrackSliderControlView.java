/*
 * Inflates a layout holding left and right slider handles, and switches their backgrounds between
 * enabled and disabled drawables. As a TrackBar it reports a fixed 32dp horizontal bar width and a
 * 4dp vertical bar height. As a track item it returns itself and its TrackParent layout params.
 */
package com.video.master.function.track.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.function.track.base.TrackBar;
import com.video.master.function.track.base.TrackItemView;
import com.video.master.function.track.base.TrackParent;
import com.video.master.utils.DensityUtils2;

public class VideoTrackSliderControlView extends FrameLayout implements TrackItemView, TrackBar {

    /**
     * This value is computed once, when the class is initialised, unlike the vertical height,
     * which is converted on every call.
     */
    public static final int horizonBarWidth = DensityUtils2.dpToPx(32f);

    private View leftSlider;
    private View rightSlider;

    private boolean controlEnabled = true;

    public VideoTrackSliderControlView(@NonNull Context context) {
        this(context, null);
    }

    public VideoTrackSliderControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTrackSliderControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void initViews() {
        View.inflate(getContext(), R.layout.item_video_track_adjust_view, this);
        // Both ids must exist in the inflated layout, because setControlStyle uses these views
        // without null checks.
        leftSlider = findViewById(R.id.slider_left);
        rightSlider = findViewById(R.id.slider_right);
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
    public int getHorizonBarTotalWidth() {
        return horizonBarWidth;
    }

    @Override
    public int getVerticalBarTotalHeight() {
        return DensityUtils2.dpToPx(4f);
    }

    @Override
    public void setControlStyle(boolean controlEnabled) {
        // controlEnabled starts as true, so a first call with true changes nothing and the
        // backgrounds defined in the layout are kept.
        if (this.controlEnabled == controlEnabled) {
            return;
        }
        this.controlEnabled = controlEnabled;

        if (controlEnabled) {
            leftSlider.setBackgroundResource(R.drawable.item_video_slider_left);
            rightSlider.setBackgroundResource(R.drawable.item_video_slider_right);
        } else {
            // Both handles use the same disabled drawable.
            leftSlider.setBackgroundResource(R.drawable.ic_slider_control_disable);
            rightSlider.setBackgroundResource(R.drawable.ic_slider_control_disable);
        }
    }
}
