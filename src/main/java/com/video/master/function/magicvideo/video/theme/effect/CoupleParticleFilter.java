/*
 * Builds 60 heart layers in the constructor, each centred on a random point of the display rect
 * and given its own timing. onInit loads the heart texture later on the GL thread and sets the
 * same texture id on every layer. Each heart is invisible from 0 ms until a random start time.
 * Over the next 1500 ms it rises by a quarter of the output height while fading from alpha 1 to 0,
 * and it stays invisible afterwards.
 */
package com.video.master.function.magicvideo.video.theme.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.magicvideo.video.theme.ThemeResources;
import com.video.master.function.magicvideo.video.theme.base.ParticleThemeFilter;
import com.video.master.gpuimage.filter.animation.AlphaAnimation2;
import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.gpuimage.filter.animation.TranslateAnimation2;
import com.video.master.gpuimage.util.BitmapTextureUtils;

/**
 * Particle effect of the couple theme: hearts ({@code heart.png} of the theme) that each appear at
 * a random time, rise and fade away once.
 */
public class CoupleParticleFilter extends ParticleThemeFilter {
    private static final int HEART_SIZE = 120;
    /**
     * Stays -1 if heart.png is missing or can't be decoded; every layer then gets -1 as its
     * texture id.
     */
    private int heartTexture = -1;

    public CoupleParticleFilter(ThemeResources themeResources, int width, int height, MediaClip clip, Rect rect) {
        super(themeResources, width, height, clip, rect);
        // Runs after the super constructor because it reads displayRect and mediaClip. The layers
        // must exist before onInit binds their textures.
        initParticles();
    }

    @Override
    public int getParticleCount() {
        return 60;
    }

    @Override
    public void loadTextures() {
        Bitmap heart = BitmapFactory.decodeFile(themeResources.getResourceDir() + "/heart.png");
        if (heart != null) {
            heartTexture = BitmapTextureUtils.loadTexture(heart, -1, true);
        }
    }

    @Override
    public void addParticle(int x, int y, int position) {
        GpuLayer heart = new GpuLayer();
        heart.setWidth(HEART_SIZE);
        heart.setHeight(HEART_SIZE);
        // Converts the centre to the top-left corner: a centre x of 300 gives setX(240).
        heart.setX(x - HEART_SIZE / 2f);
        heart.setY(y - HEART_SIZE / 2f);
        // start falls in [0, duration), and end can pass the clip's end. With 5000 ms and a start
        // of 4200, end is 5700, so that heart is cut off mid-rise.
        long duration = mediaClip != null ? mediaClip.getTrim().getDuration() : 5000L;
        long start = (long) (Math.random() * duration);
        long end = start + 1500;

        // The y offset is negative, so the heart moves up: with a height of 1280 it climbs 320 px.
        TranslateAnimation2 rise = new TranslateAnimation2(0f, 0f, 0f, -height / 4f);
        rise.setStartTime(start);
        rise.setEndTime(end);
        heart.addAnimation(rise);

        AlphaAnimation2 hidden = new AlphaAnimation2();
        hidden.setToAlpha(0f);
        // A constant alpha of 0 keeps the heart hidden until its start time.
        hidden.setConstant(true);
        hidden.setStartTime(0);
        hidden.setEndTime(start);
        heart.addAnimation(hidden);

        AlphaAnimation2 fade = new AlphaAnimation2();
        fade.setFromAlpha(1f);
        fade.setToAlpha(0f);
        // fillAfter keeps alpha at 0 after end, so each heart shows only once.
        fade.setFillAfter(true);
        fade.setStartTime(start);
        fade.setEndTime(end);
        heart.addAnimation(fade);

        addLayer(heart);
    }

    @Override
    public void bindParticleTexture(GpuLayer gpuLayer) {
        gpuLayer.setTextureId(heartTexture);
    }
}
