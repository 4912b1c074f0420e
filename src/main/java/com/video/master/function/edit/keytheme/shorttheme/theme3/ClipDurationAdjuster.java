/*
 * Sets the trim duration of image clips by their position in the clip list and returns the same
 * clip; video clips pass through unchanged.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme3;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeModifier;

public class ClipDurationAdjuster extends ShortThemeModifier {

    // 图片片段时长：第一个 2640ms，其余 2160ms
    @Override
    public MediaClip adjustClip(MediaClip clip, int index) {
        if (clip.isImage()) {
            // Index is the clip's position among all clips, so the 2640 value applies only when
            // the image is at index 0. The values are scaled by 1000 in long arithmetic: index 0
            // stores 2,640,000 and any other index stores 2,160,000.
            long newDuration = (index == 0 ? 2640 : 2160) * 1000L;
            clip.getTrim().setDuration(newDuration);
        }
        return clip;
    }
}
