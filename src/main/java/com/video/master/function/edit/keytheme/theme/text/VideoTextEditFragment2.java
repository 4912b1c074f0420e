package com.video.master.function.edit.keytheme.theme.text;

import com.video.master.function.edit.keytheme.shorttheme.font.ShortThemeTextLayerFragment;

/**
 * The center player's route to the short theme's text frames: the same layer as
 * {@link ShortThemeTextLayerFragment}, opened with the theme id in its arguments ("theme_id").
 */
public class VideoTextEditFragment2 extends ShortThemeTextLayerFragment {
}
