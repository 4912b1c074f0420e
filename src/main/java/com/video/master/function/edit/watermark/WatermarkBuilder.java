/*
 * Builds the watermark as GPU layers: a logo bitmap layer and, unless a scale was set, a
 * close-icon layer placed from the logo's position. Both go into a new AnimatedMatrixFilter that
 * is appended to the caller's FilterGroup. setCanvasSize, and setScale if used, belong before
 * buildWatermark, since positions are computed from the canvas size and scale fields at build
 * time.
 */
package com.video.master.function.edit.watermark;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import com.library.gppay.bean.PurchaseState;
import com.library.gppay.PayFacade;
import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.trim.DrawableToBitmap;
import com.video.master.gpuimage.filter.AnimatedMatrixFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.utils.DensityUtils;

/**
 * 构建水印
 */
public class WatermarkBuilder {
    /**
     * Multiplier on the logo bitmap size; setCanvasSize resets it to 1 and each setScale call
     * multiplies it.
     */
    private float logoScale = 1f;
    private float marginScale = 1f;
    private boolean scaleSet = false;
    private Context context;
    private int margin;
    private int canvasWidth, canvasHeight;
    private int logoDrawWidth;
    private int logoDrawHeight;
    private int closeDrawWidth;
    private int closeDrawHeight;
    private AnimatedMatrixFilter filterGroup;

    public WatermarkBuilder(Context context) {
        boolean vipUser = PayFacade.getPurchaseQuery().getPurchaseState() != PurchaseState.NotPurchase;
        this.context = context;
        // 8 dp in pixels, multiplied by marginScale when placing the logo.
        margin = DensityUtils.dip2px(context, 8f);
    }

    public void buildWatermark(FilterGroup outputGroup) {
        Bitmap logoBmp = DrawableToBitmap.toBitmap(ContextCompat.getDrawable(WowApplication.getApplication(), R.drawable.ic_watermark));
        Bitmap closeBmp = DrawableToBitmap.toBitmap(ContextCompat.getDrawable(WowApplication.getApplication(), R.drawable.ic_watermark_close));
        logoDrawWidth = (int) (logoBmp.getWidth() * logoScale);
        logoDrawHeight = (int) (logoBmp.getHeight() * logoScale);
        closeDrawWidth = closeBmp.getWidth();
        closeDrawHeight = closeBmp.getHeight();

        filterGroup = new AnimatedMatrixFilter();


        GpuLayer logoLayer = new GpuLayer();
        logoLayer.setWidth(logoDrawWidth);
        logoLayer.setHeight(logoDrawHeight);
        logoLayer.setBitmap(logoBmp);
        logoLayer.setAlpha(1f);
        // Offset from the canvas center by half the logo size and the scaled margin. Example:
        // canvas width 1080, logo width 200, margin 24, marginScale 1 gives 540 - 100 - 24 = 416.
        logoLayer.setPositionX((canvasWidth / 2) - (logoDrawWidth / 2) - (margin*marginScale));
        logoLayer.setPositionY((canvasHeight / 2) - (logoDrawHeight / 2) - (margin*marginScale));
        filterGroup.addFilter(logoLayer);

        // The close icon is added only while no scale has been set.
        if (!scaleSet) {
            GpuLayer closeLayer = new GpuLayer();
            closeLayer.setWidth(closeDrawWidth);
            closeLayer.setHeight(closeDrawHeight);
            closeLayer.setBitmap(closeBmp);
            closeLayer.setAlpha(1f);
            // The close icon's right edge lines up with the logo's right edge; Y is the logo's Y
            // minus both heights, so logo Y 300, logo height 100 and close height 40 give 160.
            closeLayer.setPositionX(logoLayer.getPositionX() + logoDrawWidth - closeDrawWidth);
            closeLayer.setPositionY(logoLayer.getPositionY() - logoDrawHeight - closeDrawHeight);
            filterGroup.addFilter(closeLayer);
        }

        outputGroup.addFilter(filterGroup);
    }

    public void setScaleHint(float scaleHint) {
    }

    /**
     * Scales compound on logoScale: two calls with 2 give 4, while marginScale holds only the
     * latest value, 2. scaleSet stays true afterwards, so later builds from this instance add no
     * close layer.
     */
    public void setScale(float scale) {
        logoScale = logoScale * scale;
        marginScale = scale;
        scaleSet = true;
    }

    /**
     * Only logoScale is reset; marginScale and scaleSet keep their values, so setScale belongs
     * after this call.
     */
    public void setCanvasSize(int canvasWidth, int canvasHeight) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        //重置
        logoScale = 1f;
    }

}
