/*
 * A theme template that uses StarBurstTheme as its effect and star_bg.png from the theme's
 * resource directory as a background clip. createLayerFilter animates the given layer and places
 * it in an AnimatedTextureFilter group. Alpha is held at 1 from 0 to 1000, then goes from 1 to 0
 * between 1000 and 5000.
 */
package com.video.master.function.magicvideo.video.star;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.magicvideo.video.theme.ThemeResources;
import com.video.master.function.magicvideo.video.theme.base.ThemeTemplate;
import com.video.master.gpuimage.filter.AnimatedTextureFilter;
import com.video.master.gpuimage.filter.FilterChainGroup;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.animation.AlphaAnimation2;
import com.video.master.gpuimage.filter.animation.GpuLayer;

public class StarBackgroundTheme extends ThemeTemplate {
    public StarBackgroundTheme(ThemeResources template) {
        super(template);
    }

    @Override
    public ImageFilter createEffectFilter() {
        return new StarBurstTheme(getThemeResources(), getWidth(), getHeight(), getMediaClip(), getDisplayRect());
    }

    @Override
    public MediaClip createBackgroundClip() {
        String path = getThemeResources().getResourceDir() + "/star_bg.png";
        MediaClip clip = new MediaClip(path);
        // The image clip is trimmed to 5000000 in the trim's units, the same length as the couple
        // theme.
        clip.getTrim().setDuration(5000000L);
        return clip;
    }

    @Override
    protected ImageFilter createLayerFilter(GpuLayer gpuLayer) {
        FilterChainGroup filter = new AnimatedTextureFilter();

        // Takes alpha from 1 to 0 between 1000 and 5000, after the constant span below.
        AlphaAnimation2 fadeIn1 = new AlphaAnimation2();
        fadeIn1.setFromAlpha(1.0f);
        fadeIn1.setToAlpha(0.0f);
        fadeIn1.setStartTime(1000);
        fadeIn1.setEndTime(5000);
        gpuLayer.addAnimation(fadeIn1);


        AlphaAnimation2 fadeOut = new AlphaAnimation2();
        fadeOut.setToAlpha(1.0F);
        // Holds alpha at 1 from 0 to 1000, so the layer is fully visible before it fades.
        fadeOut.setConstant(true);
        fadeOut.setStartTime(0);
        fadeOut.setEndTime(1000);
        gpuLayer.addAnimation(fadeOut);

        filter.addLayer(gpuLayer);
        return filter;
    }
}
