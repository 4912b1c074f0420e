/*
 * A VideoTrackSliderControlView variant that differs only in the layout it inflates; everything
 * besides initViews is inherited.
 */
package com.video.master.function.track.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.R;

public class EffectTrackSliderControlView extends VideoTrackSliderControlView {

    public EffectTrackSliderControlView(@NonNull Context context) {
        super(context);
    }

    public EffectTrackSliderControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectTrackSliderControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews() {
        // Inflates the effect adjust layout with this view as parent, so its children attach
        // directly to this view.
        View.inflate(getContext(), R.layout.item_effect_track_adjust_view, this);
    }
}
