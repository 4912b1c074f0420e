/*
 * Image slider for TextBean items that loads a resource id when one is set and a file path
 * otherwise, drawn over a fixed fill colour.
 */
package com.video.master.function.track.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.track.TrackDataWrapper;

public class TrackEditStickerSlider extends TrackEditCommonImageSlider<TextBean> {

    public TrackEditStickerSlider(@NonNull Context context) {
        super(context);
    }

    public TrackEditStickerSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackEditStickerSlider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Object getImageSource(TrackDataWrapper<TextBean> wrapper) {
        // A non-zero resource id is boxed as Integer so Glide loads it as an Android resource; an
        // id of 0 falls back to getPath().
        return wrapper.data.getResId() != 0 ? Integer.valueOf(wrapper.data.getResId()) : wrapper.data.getPath();
    }

    @Override
    public int getTrackPathColor() {
        return 0xffff82a3;
    }
}
