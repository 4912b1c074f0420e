/*
 * Maps a type string to a new slider view and gives it TrackParent.LayoutParams with zero width
 * and full parent height. The slider is returned cast to whichever TrackClip subtype the caller
 * asks for.
 */
package com.video.master.function.track.widget;

import android.content.Context;

import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackParent;

/**
 * 构建轨道滑块的工厂
 */
public class TrackSliderFactory {

    private final Context context;

    public TrackSliderFactory(Context context) {
        this.context = context;
    }

    /**
     * The cast is unchecked, so if the requested type does not match the created slider, the
     * ClassCastException is thrown at the caller, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends TrackClip> T createSlider(String type) {
        T slider;
        switch (type) {
            default:
                // Any string not listed below, including one that differs only in case, throws
                // here. A null type makes the switch itself throw NullPointerException.
                throw new RuntimeException("unknown type");
            case "type_text":
                slider = (T) new TrackEditTextSlider(context);
                break;
            case "type_sticker":
                slider = (T) new TrackEditStickerSlider(context);
                break;
            case "type_magic":
                slider = (T) new TrackMagicPenSlider(context);
                break;
            case "type_music":
                slider = (T) new TrackEditMusicSlider(context);
                break;
            case "type_effect":
                slider = (T) new TrackEditEffectSlider(context);
                break;
            case "type_video":
                slider = (T) new TrackVideoPreviewSlider(context);
                break;
        }

        // Every branch that does not throw reaches this line. The width starts at 0, so the slider
        // has no horizontal size until its layout params width is changed.
        slider.getView().setLayoutParams(new TrackParent.LayoutParams(0, TrackParent.LayoutParams.MATCH_PARENT));
        return slider;
    }
}
