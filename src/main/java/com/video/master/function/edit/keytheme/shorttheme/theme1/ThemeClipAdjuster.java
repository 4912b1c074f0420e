/*
 * Sets every image clip's trim duration to 4040000 on the clip object itself and returns that same
 * object; video clips pass through unchanged.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme1;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeModifier;

public class ThemeClipAdjuster extends ShortThemeModifier {

    @Override
    public MediaClip adjustClip(MediaClip mediaClip, int index) {
        if (mediaClip.isImage()) {
            mediaClip.getTrim().setDuration(4040000L);
        }
        return mediaClip;
    }
}
