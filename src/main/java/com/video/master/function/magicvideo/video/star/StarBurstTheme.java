/*
 * A particle effect filter that asks its base class for 100 star particles which appear at random
 * times over the clip. loadTextures turns seven coloured star images from the theme's resource
 * directory into texture ids. addParticle builds one StarParams layer per particle with a random
 * colour index, scale and timing. bindParticleTexture gives each layer the texture matching that
 * index. A star stays at scale 0 until its start time, then grows, holds and shrinks while fading
 * out.
 */
package com.video.master.function.magicvideo.video.star;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.animation.AccelerateInterpolator;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.magicvideo.video.theme.ThemeResources;
import com.video.master.function.magicvideo.video.theme.base.ParticleThemeFilter;
import com.video.master.gpuimage.filter.animation.AlphaAnimation2;
import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.gpuimage.filter.animation.ScaleAnimation2;
import com.video.master.gpuimage.util.BitmapTextureUtils;

public class StarBurstTheme extends ParticleThemeFilter {
    /**
     * Indexed by StarParams.styleIndex; slot order follows loadTextures.
     */
    private int[] starTextures = new int[7];
    /**
     * Size given to every star layer before any scale animation applies.
     */
    private Point starSize = new Point(207, 207);

    public StarBurstTheme(ThemeResources template, int width, int height, MediaClip clip, Rect rect) {
        super(template, width, height, clip, rect);
        // Field initializers such as starSize run only after super() returns, so they are already
        // set for anything initParticles reaches from here.
        initParticles();
    }

    @Override
    public int getParticleCount() {
        return 100;
    }

    @Override
    public void loadTextures() {
        Bitmap whiteBitmap = BitmapFactory.decodeFile(themeResources.getResourceDir() + "/white_star.png");
        Bitmap blueBitmap = BitmapFactory.decodeFile(themeResources.getResourceDir() + "/blue_star.png");
        Bitmap greenBitmap = BitmapFactory.decodeFile(themeResources.getResourceDir() + "/green_star.png");
        Bitmap pinkBitmap = BitmapFactory.decodeFile(themeResources.getResourceDir() + "/pink_star.png");
        Bitmap yellowBitmap = BitmapFactory.decodeFile(themeResources.getResourceDir() + "/yellow_star.png");
        Bitmap purpleBitmap = BitmapFactory.decodeFile(themeResources.getResourceDir() + "/purple_star.png");
        Bitmap orangeBitmap = BitmapFactory.decodeFile(themeResources.getResourceDir() + "/orange_star.png");

        starTextures[0] = BitmapTextureUtils.loadTexture(whiteBitmap, -1, false);
        starTextures[1] = BitmapTextureUtils.loadTexture(blueBitmap, -1, false);
        starTextures[2] = BitmapTextureUtils.loadTexture(greenBitmap, -1, false);
        starTextures[3] = BitmapTextureUtils.loadTexture(pinkBitmap, -1, false);
        starTextures[4] = BitmapTextureUtils.loadTexture(yellowBitmap, -1, false);
        starTextures[5] = BitmapTextureUtils.loadTexture(purpleBitmap, -1, false);
        starTextures[6] = BitmapTextureUtils.loadTexture(orangeBitmap, -1, false);
    }

    @Override
    public void addParticle(int width, int height, int position) {
        StarParams starParams = new StarParams();
        // Rounding random()*6 gives 0 to 6, one index for each of the seven textures. Indices 0
        // and 6 each cover only half a unit, so they come up half as often as the others.
        starParams.styleIndex = (int) Math.round(Math.random() * 6);
        starParams.setWidth(starSize.x);
        starParams.setHeight(starSize.y);
        // Centres the star on the point (width, height) as passed. With width 720, x = 720 - 103.5
        // = 616.5.
        starParams.setX(width - starSize.x / 2.0f);
        starParams.setY(height - starSize.y / 2.0f);

        // Start time is spread uniformly over the clip's trimmed duration, scale over 0.25 to
        // 0.75, and hold time over 300 to 600.
        int startTime = (int) (Math.random() * mediaClip.getTrim().getDuration());
        float scale = (float) (Math.random() * 0.5 + 0.25);
        int keepTime = (int) (Math.random() * 300 + 300);

        // Example with startTime 2000 and keepTime 400: scale stays 0 until 2000, grows until
        // 3000, holds until 3400, then shrinks to 0 by 4900.
        ScaleAnimation2 scaleAnimation1 = new ScaleAnimation2();
        scaleAnimation1.setFromScaleX(0.0f);
        scaleAnimation1.setFromScaleY(0.0f);
        scaleAnimation1.setToScaleX(scale);
        scaleAnimation1.setToScaleY(scale);
        scaleAnimation1.setScaleFromCenter(true);
        scaleAnimation1.setInterpolator(new AccelerateInterpolator());
        scaleAnimation1.setStartTime(startTime);
        scaleAnimation1.setEndTime(1000 + startTime);
        starParams.addAnimation(scaleAnimation1);

        ScaleAnimation2 scaleAnimation2 = new ScaleAnimation2();
        scaleAnimation2.setToScaleX(scale);
        scaleAnimation2.setToScaleY(scale);
        scaleAnimation2.setConstant(true);
        scaleAnimation2.setScaleFromCenter(true);
        scaleAnimation2.setStartTime(scaleAnimation1.getEndTime());
        scaleAnimation2.setEndTime(scaleAnimation2.getStartTime() + (long) keepTime);
        starParams.addAnimation(scaleAnimation2);

        ScaleAnimation2 scaleAnimation3 = new ScaleAnimation2();
        scaleAnimation3.setFromScaleX(scale);
        scaleAnimation3.setFromScaleY(scale);
        scaleAnimation3.setToScaleX(0.0f);
        scaleAnimation3.setToScaleY(0.0f);
        scaleAnimation3.setScaleFromCenter(true);
        scaleAnimation3.setStartTime(scaleAnimation2.getEndTime());
        scaleAnimation3.setEndTime(scaleAnimation3.getStartTime() + (long) 1500);
        starParams.addAnimation(scaleAnimation3);

        // Pins the scale at 0 from the start of the clip up to startTime.
        ScaleAnimation2 scaleAnimation4 = new ScaleAnimation2();
        scaleAnimation4.setToScaleX(0.0f);
        scaleAnimation4.setToScaleY(0.0f);
        scaleAnimation4.setConstant(true);
        scaleAnimation4.setScaleFromCenter(true);
        scaleAnimation4.setStartTime(0L);
        scaleAnimation4.setEndTime(startTime);
        starParams.addAnimation(scaleAnimation4);


        AlphaAnimation2 alphaAnimation1 = new AlphaAnimation2();
        alphaAnimation1.setFromAlpha(0.0f);
        alphaAnimation1.setToAlpha(1.0F);
        alphaAnimation1.setFillAfter(true);
        alphaAnimation1.setStartTime(scaleAnimation1.getStartTime());
        // Covers the first 80% of the grow step: 0.8 × 1000 = 800, so with startTime 2000 it ends
        // at 2800. fillAfter then keeps alpha at 1.
        alphaAnimation1.setEndTime(scaleAnimation1.getStartTime() + (long) (scaleAnimation1.getDuration() * 0.80f));
        starParams.addAnimation(alphaAnimation1);

        AlphaAnimation2 alphaAnimation2 = new AlphaAnimation2();
        alphaAnimation2.setFromAlpha(1.0f);
        alphaAnimation2.setToAlpha(0.0f);
        alphaAnimation2.setFillAfter(true);
        // Fades out over exactly the span of the shrink step.
        alphaAnimation2.setStartTime(scaleAnimation3.getStartTime());
        alphaAnimation2.setEndTime(scaleAnimation3.getEndTime());
        starParams.addAnimation(alphaAnimation2);

        addLayer(starParams);
    }

    @Override
    public void bindParticleTexture(GpuLayer gpuLayer) {
        // Layers built by addParticle are StarParams, so the cast holds for them.
        StarParams starParams = (StarParams) gpuLayer;
        int index = starParams.styleIndex;
        gpuLayer.setTextureId(starTextures[index]);
    }


    /**
     * A layer that also records which star texture it draws.
     */
    private static class StarParams extends GpuLayer {
        private int styleIndex;
    }
}
