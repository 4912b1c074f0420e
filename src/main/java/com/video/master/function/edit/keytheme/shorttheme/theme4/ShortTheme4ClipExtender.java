/*
 * Gives each image clip a fixed trim end time of 2,960,000, leaves video clips untouched, and
 * returns the same clip object in both cases.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme4;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeModifier;

public class ShortTheme4ClipExtender extends ShortThemeModifier {

    @Override
    public MediaClip adjustClip(MediaClip clip, int index) {
        if (clip.isImage()) {
            clip.getTrim().setEndTime(2_960_000L);
        }
        return clip;
    }
}
