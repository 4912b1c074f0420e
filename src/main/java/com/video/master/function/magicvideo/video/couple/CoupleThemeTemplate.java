/*
 * A theme template whose effect is CoupleParticleFilter and whose background clip is couple_bg.png
 * from the theme's resource directory. createLayerFilter animates the supplied layer and wraps it
 * in an AdEventReporter chain group. Alpha is held at 1 from 0 to 750, then goes from 1 to 0
 * between 750 and 4500.
 */
package com.video.master.function.magicvideo.video.couple;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.magicvideo.video.theme.AdEventReporter;
import com.video.master.function.magicvideo.video.theme.ThemeResources;
import com.video.master.function.magicvideo.video.theme.base.ThemeTemplate;
import com.video.master.function.magicvideo.video.theme.effect.CoupleParticleFilter;
import com.video.master.gpuimage.filter.FilterChainGroup;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.animation.AlphaAnimation2;
import com.video.master.gpuimage.filter.animation.GpuLayer;

public class CoupleThemeTemplate extends ThemeTemplate {
    public CoupleThemeTemplate(ThemeResources template) {
        super(template);
    }

    @Override
    public ImageFilter createEffectFilter() {
        return new CoupleParticleFilter(getThemeResources(), getWidth(), getHeight(), getMediaClip(), getDisplayRect());
    }

    @Override
    public MediaClip createBackgroundClip() {
        String path = getThemeResources().getResourceDir() + "/couple_bg.png";
        MediaClip clip = new MediaClip(path);
        // The still image gets a trimmed duration of 5000000 in the trim's own units.
        clip.getTrim().setDuration(5000000L);
        return clip;
    }

    @Override
    protected ImageFilter createLayerFilter(GpuLayer gpuLayer) {
        FilterChainGroup filter = new AdEventReporter(true);

        // Takes alpha from 1 down to 0 between 750 and 4500, starting where the hold below ends.
        AlphaAnimation2 fadeIn1 = new AlphaAnimation2();
        fadeIn1.setFromAlpha(1.0f);
        fadeIn1.setToAlpha(0.0f);
        fadeIn1.setStartTime(750);
        fadeIn1.setEndTime(4500);
        gpuLayer.addAnimation(fadeIn1);

        AlphaAnimation2 fadeOut = new AlphaAnimation2();
        fadeOut.setToAlpha(1.0f);
        // Constant: keeps alpha at 1 from 0 to 750, so the layer is fully shown until the fade
        // starts.
        fadeOut.setConstant(true);
        fadeOut.setStartTime(0);
        fadeOut.setEndTime(750);
        gpuLayer.addAnimation(fadeOut);

        // Both animations are added to the layer before the layer joins the group.
        filter.addLayer(gpuLayer);
        return filter;
    }
}
