/*
 * Image slider for magic pen clips, built on TrackEditCommonImageSlider. It supplies the bound
 * MagicGifBean's seek icon path as the image to load, and a path colour taken from that bean.
 */
package com.video.master.function.track.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.video.master.function.edit.magic.MagicGifBean;
import com.video.master.function.edit.track.TrackDataWrapper;

public class TrackMagicPenSlider extends TrackEditCommonImageSlider<MagicGifBean> {
    public TrackMagicPenSlider(@NonNull Context context) {
        super(context);
    }

    public TrackMagicPenSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackMagicPenSlider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getTrackPathColor() {
        if (getDataWrapper() == null || getDataWrapper().data == null) {
            return 0xFFFF82A3;
        }
        // An alpha of 191 out of 255 makes the dominant colour about 75% opaque. With no wrapper
        // or no bean, the fixed opaque colour above is used instead.
        return ColorUtils.setAlphaComponent(getDataWrapper().data.getDominantColor(), 191);
    }

    @Override
    public Object getImageSource(TrackDataWrapper<MagicGifBean> dataWrapper) {
        return dataWrapper.data.getSeekIconPath();
    }

}
