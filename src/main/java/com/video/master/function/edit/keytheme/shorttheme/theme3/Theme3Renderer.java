/*
 * Builds this theme's GPU filter stack. Each clip becomes two layers, a FULL-scaled underlay and a
 * FIT-scaled foreground, each with a zoom from 1.0 to 1.1 and slide or fade transitions between
 * clips. buildLayers puts them in the task list in this order: all underlays, a radial blur, all
 * foregrounds, the text group, then a black-mark sweep. Clip timing comes from getFrameStartTime
 * and getFrameDuration, with image clips shifted 480 ms earlier and optionally lengthened by 480
 * ms. Title and subtitle fade and rise in, hold, then fade and rise out at fixed times.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme3;

import android.graphics.Bitmap;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.video.master.function.edit.keytheme.shorttheme.base.AnimationBuilder;
import com.video.master.function.edit.keytheme.shorttheme.base.AnimationBuilder.ShortThemeAnimatorBuilder;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeAlphaLayer;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeComponent;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeImageFilter;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.text.TextThemeData;
import com.video.master.function.edit.keytheme.util.FrameBuilders;
import com.video.master.gpuimage.filter.ClipGroupBase;
import com.video.master.gpuimage.filter.FilterChainGroup;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.GPUImageFactory;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.OesAnimatedFilter;
import com.video.master.gpuimage.filter.RadialBlurGroupFilter;
import com.video.master.gpuimage.filter.animation.AlphaAnimation2;
import com.video.master.gpuimage.filter.animation.AnimatedFilterBase;
import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.gpuimage.filter.animation.ScaleAnimation2;
import com.video.master.gpuimage.filter.animation.TranslateAnimation2;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.List;

public class Theme3Renderer extends ShortThemeComponent {

    /**
     * Width caps for the text layers, set at the start of buildLayers to 80% and 90% of the view
     * width. buildTitleLayers reads them, so they must be set before it runs.
     */
    private float titleMaxWidth;
    private float subtitleMaxWidth;

    public Theme3Renderer(int themeId, ThemeModel themeModel) {
        super(themeId, themeModel);
    }

    @Override
    protected void buildLayers(List<ImageFilter> taskFilterList,
        List<ImageFilter> uiFilterList) {

        titleMaxWidth = getViewWidth() * 0.8f;
        subtitleMaxWidth = getViewWidth() * 0.9f;

        FilterGroup fullFilter;
        FilterGroup fitFilter;

        fullFilter = new FilterGroup();
        fitFilter = new FilterGroup();

        // Each clip index yields one underlay and one foreground. Index 0 uses its own builder
        // because its timing starts at 0 and it has no slide-in.
        int itemSize = getClips().size();

        for (int i = 0; i < itemSize; i++) {
            ImageFilter fullLayer, fitLayer;
            if (i == 0) {
                fullLayer = buildFirstItemLayer(i, true);
                fitLayer = buildFirstItemLayer(i, false);
            } else {
                fullLayer = buildItemLayer(i, true);
                fitLayer = buildItemLayer(i, false);
            }
            fullFilter.addFilter(fullLayer);
            fitFilter.addFilter(fitLayer);
        }

        // The radial blur sits between the underlay group and the foreground group in this list.
        taskFilterList.add(fullFilter);
        taskFilterList.add(new RadialBlurGroupFilter());
        taskFilterList.add(fitFilter);

        addTextLayers(uiFilterList);
        // The text filters end up in both lists: in uiFilterList and, by this call, in the task
        // list ahead of the black mark.
        taskFilterList.addAll(uiFilterList);
        taskFilterList.add(buildBlackMarkLayer());
    }

    @Override
    protected void addTextLayers(List<ImageFilter> outputFilterList) {
        // Both text items go into a single alpha-layer group.
        outputFilterList.add(buildTitleLayers());
    }

    /**
     * Builds the "black_mark.png" overlay, scaled FULL and timed 0–900 ms. It is stretched taller
     * than the output and moved in Y during 0–800 ms.
     */
    private ImageFilter buildBlackMarkLayer() {
        FilterChainGroup gpuImageFilter = new GPUImageFactory();

        GpuLayer blackMarkLayer =
            FrameBuilders.buildSingle(getThemeId(), this.outputWidth, this.outputHeight, "black_mark.png",
                GPUImageScaleType.FULL,
                0L,
                900L, true);

        int blackMarkHeight = this.outputHeight;
        // The extra height is 125/1344 of the output height, and 125 is multiplied in int before
        // the float divide. For example, an output height of 1920 gives a top of about 178.57 and
        // a layer height of about 2098.57.
        float blackMarkTop = blackMarkHeight * 125 / 1344f;
        blackMarkLayer.setHeight(blackMarkHeight + blackMarkTop);

        TranslateAnimation2 moveBottom = AnimatedFilterBase.translate();
        // Y moves from -blackMarkTop to the stretched layer height.
        moveBottom.moveY(-blackMarkTop, blackMarkLayer.getHeight());
        moveBottom.setTimeRange(0L, 800L);     // 0.8秒
        moveBottom.fillBefore();
        moveBottom.setInterpolator(PathInterpolatorCompat.create(.33f, 0f, .39f, 1f));
        moveBottom.applyTo(blackMarkLayer);

        gpuImageFilter.addFilter(blackMarkLayer);

        return gpuImageFilter;
    }

    /**
     * Builds clip 0's layer. underlay selects FULL scaling for the background copy, and false
     * selects FIT for the foreground. Its times are absolute, starting from 0.
     */
    private ImageFilter buildFirstItemLayer(int index, boolean underlay) {
        long itemDuration = getFrameDuration(index);
        boolean isImg = getClips().get(index).isImage();

        GPUImageScaleType type = underlay ? GPUImageScaleType.FULL : GPUImageScaleType.FIT;
        GpuLayer bodyLayer = createClipLayer(index, type);

        // image动画延长时长
        if (isImg && shouldExtendClip(index)) {
            // An image that should extend gets 480 ms more, and its layer end time moves with it.
            // For example, a duration of 2640 becomes 3120.
            itemDuration += 480L;
            bodyLayer.setEndTime(itemDuration);
        }

        ScaleAnimation2 itemScaleAnim = AnimatedFilterBase.scale().setScaleRange(1.0f, 1.1f);
        itemScaleAnim.setFromCenter(true);
        itemScaleAnim.fillBefore();
        // The zoom runs 480–2160 ms regardless of clip length.
        itemScaleAnim.setTimeRange(480L, 2160L);
        AnimatedFilterBase timedScaleAnim = itemScaleAnim;
        timedScaleAnim.setInterpolator(PathInterpolatorCompat.create(.17f, 0f, .0f, 1f));
        timedScaleAnim.applyTo(bodyLayer);

        // 动画消失效果
        if (isImg || (!shouldExtendClip(index) && index != getClips().size() - 1)) {
            TranslateAnimation2 animator = AnimatedFilterBase.translate();
            animator.setXRange(-outputWidth, 0);
            animator.setTimeRange(itemDuration - 480L, itemDuration);
            animator.setInterpolator(PathInterpolatorCompat.create(.17f, 0f, .28f, 1f));
            animator.fillBefore();
            animator.applyTo(bodyLayer);
        }

        // 边缘扩大抵消
        float widthScaleValue = (bodyLayer.getWidth() - outputWidth) / 2f / bodyLayer.getWidth();
        float heightScaleValue = (bodyLayer.getHeight() - outputHeight) / 2f / bodyLayer.getHeight();

        // Only image clips get the crop. Video clips are wrapped in OesAnimatedFilter without one.
        if (isImg) {
            ShortThemeImageFilter imageFilter = new ShortThemeImageFilter(false);
            imageFilter.setCrop(widthScaleValue, heightScaleValue,
                1f - widthScaleValue, 1f - heightScaleValue);
            imageFilter.addFilter(bodyLayer);
            return imageFilter;
        }
        ClipGroupBase gpuImageFilter = new OesAnimatedFilter();
        gpuImageFilter.addFilter(bodyLayer);

        return gpuImageFilter;
    }

    /**
     * Builds the layer for a clip after the first, with every time measured from the clip's frame
     * start. underline chooses FULL or FIT scaling as in buildFirstItemLayer.
     */
    private ImageFilter buildItemLayer(int index, boolean underline) {
        long itemAppearTime = getFrameStartTime(index);
        long itemDuration = getFrameDuration(index);
        boolean isImg = getClips().get(index).isImage();

        if (isImg) {
            // Images appear 480 ms before their frame so their slide-in overlaps the previous
            // clip. For example, a start of 2640 becomes 2160. Extension adds 480 to the duration,
            // for example 2160 becomes 2640. Video clips keep their frame start and duration.
            itemAppearTime = itemAppearTime - 480L;
            if (shouldExtendClip(index)) {
                itemDuration += 480L;
            }
        }

        GPUImageScaleType type = underline ? GPUImageScaleType.FULL : GPUImageScaleType.FIT;
        GpuLayer bodyLayer = createClipLayer(index, type);

        // The same overflow fractions as in buildFirstItemLayer, measured before any animation is
        // applied.
        float widthScaleValue = (bodyLayer.getWidth() - outputWidth) / 2f / bodyLayer.getWidth();
        float heightScaleValue = (bodyLayer.getHeight() - outputHeight) / 2f / bodyLayer.getHeight();

        // 放大动画
        ScaleAnimation2 itemScaleAnim = AnimatedFilterBase.scale().setScaleRange(1.0f, 1.1f);
        itemScaleAnim.setFromCenter(true);
        itemScaleAnim.fillBefore();

        // The zoom begins only after the 480 ms entry and ends 2160 ms after the appearance time.
        itemScaleAnim.setTimeRange(itemAppearTime + 480L,
            itemAppearTime + 2160L);
        AnimatedFilterBase timedScaleAnim = itemScaleAnim;
        timedScaleAnim.setInterpolator(PathInterpolatorCompat.create(.17f, 0f, .04f, 1f));
        timedScaleAnim.applyTo(bodyLayer);

        // 移动动画
        if (isImg || !shouldFadeIn(index)) {
            // The layer is offset one output width in X and hidden until itemAppearTime. The first
            // translate then covers the X range during the first 480 ms.
            bodyLayer.setOffsetX(outputWidth);
            bodyLayer.setStartTime(itemAppearTime);
            TranslateAnimation2 animator = AnimatedFilterBase.translate();
            animator.setXRange(-outputWidth, 0);
            animator.setTimeRange(itemAppearTime, itemAppearTime + 480L);
            animator.setInterpolator(PathInterpolatorCompat.create(.17f, 0f, .28f, 1f));
            animator.fillBefore();
            animator.applyTo(bodyLayer);

            if (index != getClips().size() - 1) {
                animator = AnimatedFilterBase.translate();
                animator.setXRange(-outputWidth, 0);
                // The slide-out window is the final 480 ms of the clip. For example, appear 2160
                // with duration 2640 gives 4320–4800. The last clip skips it.
                animator.setTimeRange(itemAppearTime + itemDuration - 480L, itemAppearTime + itemDuration);
                animator.setInterpolator(PathInterpolatorCompat.create(.17f, 0f, .34f, 1f));
                animator.fillBefore();
                animator.applyTo(bodyLayer);
            }
        } else {
            AlphaAnimation2 alphaLayer;
            alphaLayer = AnimatedFilterBase.alpha();
            alphaLayer.setAlphaRange(0, 1);
            // Alpha goes from 0 to 1 over the first 400 ms after the appearance time.
            alphaLayer.setTimeRange(itemAppearTime, 400L + itemAppearTime);
            alphaLayer.fillBefore();
            alphaLayer.applyTo(bodyLayer);
        }

        if (getClips().get(index).isImage()) {
            // Same crop as above for images. Video clips go into OesAnimatedFilter uncropped.
            ShortThemeImageFilter imageFilter = new ShortThemeImageFilter(false);
            imageFilter.setCrop(widthScaleValue, heightScaleValue,
                1f - widthScaleValue, 1f - heightScaleValue);
            imageFilter.addFilter(bodyLayer);
            return imageFilter;
        }
        ClipGroupBase gpuImageFilter = new OesAnimatedFilter();
        gpuImageFilter.addFilter(bodyLayer);
        return gpuImageFilter;
    }

    /**
     * Builds both text layers in one ShortThemeAlphaLayer. textDataList must hold at least two
     * entries, title at index 0 and subtitle at index 1, or the get calls throw.
     */
    private ImageFilter buildTitleLayers() {
        ShortThemeAlphaLayer gpuImageFilter = new ShortThemeAlphaLayer(false);

        // title
        TextThemeData data = this.textDataList.get(0);
        Bitmap titleImg = createTextBitmap(data);
        // Size is the bitmap size passed through scaleSize. If the width exceeds the cap, the
        // width is clamped and the height keeps the bitmap's aspect ratio. For example, a 1000×100
        // bitmap with a cap of 864 becomes 864×86.4.
        float titleLayerWidth = scaleSize(titleImg.getWidth());
        float titleLayerHeight = scaleSize(titleImg.getHeight());

        if (titleLayerWidth > this.titleMaxWidth) {
            titleLayerHeight = (float) titleImg.getHeight() / titleImg.getWidth() * this.titleMaxWidth;
            titleLayerWidth = this.titleMaxWidth;
        }

        // Used as the layer's X. (viewWidth - width) / 2 centers the layer horizontally.
        float titleLayerRight = (getViewWidth() - titleLayerWidth) / 2;

        // 从第9格开始
        float titleLayerTop = (float) this.getViewHeight() / 23f * 9f;

        GpuLayer titleLayer = new GpuLayer();
        titleLayer.setBitmap(titleImg);
        titleLayer.setWidth(titleLayerWidth);
        titleLayer.setHeight(titleLayerHeight);
        // The title is visible 880–5300 ms. It enters 900–1200 and exits 5000–5300, and each phase
        // fades and moves 30 in Y.
        titleLayer.setStartTime(880L);
        titleLayer.setEndTime(5300L);
        titleLayer.setX(titleLayerRight);
        titleLayer.setY(titleLayerTop);
        bindTextLayer(data, titleLayer);

        // 渐显出现
        ShortThemeAnimatorBuilder fadeAnim = AnimationBuilder.create();
        fadeAnim.setAlphaRange(0, 1);
        fadeAnim.setTimeRange(900L, 1200L);
        fadeAnim.setInterpolator(PathInterpolatorCompat.create(.33f, 0f, .0f, 1f));
        fadeAnim.fillBefore();
        fadeAnim.applyTo(titleLayer);

        // 移动出现
        TranslateAnimation2 moveAnim = AnimatedFilterBase.translate();
        // X stays fixed, so the entry only rises from 30 below the top to the top.
        moveAnim.setFromX(titleLayerRight);
        moveAnim.setToX(titleLayerRight);
        moveAnim.setStartTime(900L);
        moveAnim.setDuration(300L);
        moveAnim.setFromY(titleLayerTop + 30f);
        moveAnim.setToY(titleLayerTop);
        moveAnim.setInterpolator(PathInterpolatorCompat.create(.33f, 0f, .0f, 1f));
        titleLayer.addAnimation(moveAnim);

        // 渐隐消失
        fadeAnim = AnimationBuilder.create();
        // The fade-out fills the last 300 ms of the title layer's 5300 ms end time.
        fadeAnim.setFadeOutRange(0, 1);
        fadeAnim.setTimeRange(5000L, 5300L);
        fadeAnim.setInterpolator(PathInterpolatorCompat.create(.17f, 0f, .0f, 1f));
        fadeAnim.applyTo(titleLayer);

        // 移动消失
        moveAnim = AnimatedFilterBase.translate();
        moveAnim.setFromX(titleLayerRight);
        moveAnim.setToX(titleLayerRight);
        moveAnim.setStartTime(5000L);
        moveAnim.setDuration(300L);
        moveAnim.setFromY(titleLayerTop);
        // The exit rises a further 30 above the resting top.
        moveAnim.setToY(titleLayerTop - 30f);
        moveAnim.setInterpolator(PathInterpolatorCompat.create(.17f, 0f, .0f, 1f));
        titleLayer.addAnimation(moveAnim);

        gpuImageFilter.addFilter(titleLayer);

        // subtitle
        data = this.textDataList.get(1);
        Bitmap subtitleImg = createTextBitmap(data);
        // The title variables are reused for the subtitle. It is clamped the same way, against the
        // 90% cap.
        titleLayerWidth = scaleSize(subtitleImg.getWidth());
        titleLayerHeight = scaleSize(subtitleImg.getHeight());

        if (titleLayerWidth > this.subtitleMaxWidth) {
            titleLayerHeight = (float) subtitleImg.getHeight() / subtitleImg.getWidth() * this.subtitleMaxWidth;
            titleLayerWidth = this.subtitleMaxWidth;
        }

        titleLayerRight = (getViewWidth() - titleLayerWidth) / 2;
        // The subtitle sits below the title's stored height, which is the clamped value, plus a
        // scaled gap of 62.
        titleLayerTop = titleLayerTop + titleLayer.getHeight() + scaleSize(62); // 与标题间距62

        titleLayer = new GpuLayer();
        titleLayer.setBitmap(subtitleImg);
        titleLayer.setWidth(titleLayerWidth);
        titleLayer.setHeight(titleLayerHeight);
        // Every subtitle time is the title's time plus 300 ms: entry 1200–1500, exit 5300–5600,
        // end 5600. The layer start stays at 880.
        titleLayer.setStartTime(880L);
        titleLayer.setEndTime(5600L);
        titleLayer.setX(titleLayerRight);
        titleLayer.setY(titleLayerTop);
        bindTextLayer(data, titleLayer);

        // 渐显出现
        fadeAnim = AnimationBuilder.create();
        fadeAnim.setAlphaRange(0, 1);
        fadeAnim.setTimeRange(1200L, 1500L);
        fadeAnim.setInterpolator(PathInterpolatorCompat.create(.33f, 0f, .0f, 1f));
        fadeAnim.fillBefore();
        fadeAnim.applyTo(titleLayer);

        // 移动出现
        moveAnim = AnimatedFilterBase.translate();
        moveAnim.setFromX(titleLayerRight);
        moveAnim.setToX(titleLayerRight);
        moveAnim.setStartTime(1200L);
        moveAnim.setDuration(300L);
        moveAnim.setFromY(titleLayerTop + 30f);
        moveAnim.setToY(titleLayerTop);
        moveAnim.setInterpolator(PathInterpolatorCompat.create(.33f, 0f, .0f, 1f));
        titleLayer.addAnimation(moveAnim);

        // 渐隐消失
        fadeAnim = AnimationBuilder.create();
        fadeAnim.setFadeOutRange(0, 1);
        fadeAnim.setTimeRange(5300L, 5600L);
        fadeAnim.setInterpolator(PathInterpolatorCompat.create(.17f, 0f, .0f, 1f));
        fadeAnim.applyTo(titleLayer);

        // 移动消失
        moveAnim = AnimatedFilterBase.translate();
        moveAnim.setFromX(titleLayerRight);
        moveAnim.setToX(titleLayerRight);
        moveAnim.setStartTime(5300L);
        moveAnim.setDuration(300L);
        moveAnim.setFromY(titleLayerTop);
        moveAnim.setToY(titleLayerTop - 30f);
        moveAnim.setInterpolator(PathInterpolatorCompat.create(.17f, 0f, .0f, 1f));
        titleLayer.addAnimation(moveAnim);

        gpuImageFilter.addFilter(titleLayer);

        return gpuImageFilter;
    }
}
