package com.video.master.function.edit.keytheme.shorttheme.theme2;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeModifier;

/**
 * Clips of short theme 2: this build holds none of this theme's own timing, so each clip
 * keeps its length.
 */
public class ShortTheme2Adjuster extends ShortThemeModifier {

    @Override
    public MediaClip adjustClip(MediaClip clip, int index) {
        return clip;
    }
}
