/*
 * Builds GpuLayer sprites in three ways: from a bitmap scaled by ratios, from an image file sized
 * by its decoded dimensions, and as watermark layers taken from the ic_watermark drawable. The two
 * watermark builders place the layer near a corner and wrap it in an AnimatedMatrixFilter group.
 * They differ in sizing: one uses a fraction of the canvas's shorter side, the other a scale
 * factor.
 */
package com.video.master.function.joke.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.cs.bd.utils.DrawUtils;
import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.trim.DrawableToBitmap;
import com.video.master.gpuimage.filter.AnimatedMatrixFilter;
import com.video.master.gpuimage.filter.FilterChainGroup;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.animation.GpuLayer;

/**
 * gif, 贴纸，相关
 */
public class StickerSpriteFactory {
    
    /**
     * The display size is the bitmap size times each ratio; a 200×100 bitmap with ratios 0.5 and 2
     * shows at 100×200. No start or end time is set here.
     */
    public static GpuLayer createBitmapSprite(Bitmap bitmap, float ratioWidth, float ratioHeight){
        GpuLayer layer = new GpuLayer();
        layer.setAlpha(1);
        
        layer.setBitmap(bitmap);
        layer.setSourceWidth(bitmap.getWidth());
        layer.setSourceHeight(bitmap.getHeight());
    
        layer.setDisplayWidth( bitmap.getWidth() *ratioWidth);
        layer.setDisplayHeight( bitmap.getHeight() *ratioHeight);
       return layer;
    }
    
    public static GpuLayer createFileSprite(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only opts.outWidth and opts.outHeight are used, and the decoded bitmap is thrown away;
        // if the file cannot be decoded, both are -1.
        BitmapFactory.decodeFile(filePath,opts);
        GpuLayer layer = new GpuLayer();
        layer.setFilePath(filePath);
        layer.setAlpha(1);
        layer.setSourceWidth(opts.outWidth);
        layer.setSourceHeight(opts.outHeight);
        
        layer.setDisplayWidth(opts.outWidth);
        layer.setDisplayHeight(opts.outHeight);
    
        layer.setStartTime(0);
        // An end time of Integer.MAX_VALUE keeps the sprite active from time 0 onward.
        layer.setEndTime(Integer.MAX_VALUE);
        return layer;
    }
    
    public static ImageFilter createWatermarkSprite(int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(WowApplication.getApplication(), R.drawable.ic_watermark);
        Bitmap bmp = DrawableToBitmap.toBitmap(drawable);
        float w = bmp.getWidth();
        float h = bmp.getHeight();
        float canvasW = width;
        float canvasH = height;
        float ratio = w / h;
        // The width is the shorter canvas side divided by 5.5, and the height keeps the drawable's
        // aspect ratio. A 1080×1920 canvas gives a width of 196; with a 2:1 drawable, the height
        // is 98.
        int finalWidth = (int) (Math.min(canvasW, canvasH) / 5.5f);
        int finalHeight = (int) (finalWidth / ratio);
        
        GpuLayer layer = new GpuLayer();
        layer.setSourceWidth(bmp.getWidth());
        layer.setSourceHeight(bmp.getHeight());
    
        layer.setDisplayWidth(finalWidth);
        layer.setDisplayHeight(finalHeight);
        
        layer.setBitmap(bmp);
        layer.setAlpha(1);
        
        int distanceX = 20;
        int distanceY = 20;
        // Offsets move the layer from the canvas centre by half the canvas minus half the layer
        // minus 20 px. With 1080 and 196 that is 540 - 98 - 20 = 422, so the layer edge sits 20 px
        // inside the side of positive offset.
        layer.setOffsetX((int) (canvasW / 2 - finalWidth / 2f - distanceX));
        layer.setOffsetY((int) (canvasH / 2 - finalHeight / 2f - distanceY));
        
        layer.setStartTime(0);
        layer.setEndTime(Long.MAX_VALUE);
    
        FilterChainGroup filterChainGroup = new AnimatedMatrixFilter();
        filterChainGroup.addLayer(layer);
        return filterChainGroup;
    }
    
    public static ImageFilter createScaledWatermarkSprite(int width, int height, float scale) {
        // The margin from the edge is 10 dp in pixels times the scale.
        int distance = (int) (DrawUtils.dip2px(10) * scale);// distance to center
        Drawable drawable = ContextCompat.getDrawable(WowApplication.getApplication(), R.drawable.ic_watermark);
        Bitmap bmp = DrawableToBitmap.toBitmap(drawable);
        
        // The int cast truncates the scaled size before it is stored as a float.
        float watermarkWidth = (int) (bmp.getWidth() * scale);
        float waterMarkHeight = (int) (bmp.getHeight() * scale);
        
        GpuLayer layer = new GpuLayer();
        layer.setSourceWidth(bmp.getWidth());
        layer.setSourceHeight(bmp.getHeight());
    
        layer.setDisplayWidth(watermarkWidth);
        layer.setDisplayHeight(waterMarkHeight);
        
        layer.setBitmap(bmp);
        layer.setAlpha(1);
        
        // This uses the same corner placement as createWatermarkSprite, with the scaled margin in
        // place of a fixed 20 px.
        layer.setOffsetX((int) (width / 2f - watermarkWidth/2 - distance));
        layer.setOffsetY((int) (height / 2f - waterMarkHeight/2  - distance));
        
        layer.setStartTime(0);
        layer.setEndTime(Long.MAX_VALUE);
        
        FilterChainGroup filterChainGroup = new AnimatedMatrixFilter();
        filterChainGroup.addLayer(layer);
        return filterChainGroup;
    }
}
