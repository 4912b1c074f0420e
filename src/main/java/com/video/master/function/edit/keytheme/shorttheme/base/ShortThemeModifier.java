package com.video.master.function.edit.keytheme.shorttheme.base;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.keytheme.theme.ThemeDataConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * A short theme's clip converter: each clip of the edit, with its position, is fitted to the
 * theme's timing (a photo gets the length of the theme's animation of it).
 */
public abstract class ShortThemeModifier implements ThemeDataConverter {

    /** Fits one clip to the theme; {@code index} is its position among all the clips. */
    public abstract MediaClip adjustClip(MediaClip clip, int index);

    @Override
    public List<MediaClip> convertEditInfo(List<? extends MediaClip> editInfoList) {
        List<MediaClip> result = new ArrayList<>(editInfoList.size());
        for (int i = 0; i < editInfoList.size(); i++) {
            result.add(adjustClip(editInfoList.get(i), i));
        }
        return result;
    }
}
