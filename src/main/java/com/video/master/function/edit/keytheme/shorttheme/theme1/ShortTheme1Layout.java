/*
 * Builds the GPU layer stack for a short theme. Each media clip is rendered twice, once scaled
 * FULL and once FIT, and each copy goes to a video or an image filter; a RadialBlurGroupFilter
 * sits between the FULL and FIT groups and is given each clip's time range. After these come a
 * title card, made of a frame-sequence background plus a title and subtitle revealed from the
 * center by RectFadeFilter, and last a white border layer whose inset animates at the start.
 * initSizes must run before the text layers, and the text layers before their background, because
 * each step reads fields the one before it sets.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme1;

import android.util.Pair;
import android.graphics.Bitmap;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.video.master.function.edit.keytheme.util.FrameBuilders;
import com.video.master.function.edit.keytheme.shorttheme.base.AnimationBuilder;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeAlphaLayer;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.ThemeLayoutHelper;
import com.video.master.function.edit.keytheme.theme.text.TextThemeData;
import com.video.master.gpuimage.filter.AnimatedTextureFilter;
import com.video.master.gpuimage.filter.BlendListFilter;
import com.video.master.gpuimage.filter.FilterChainGroup;
import com.video.master.gpuimage.filter.GPUImageFactory;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.OesAnimatedFilter;
import com.video.master.gpuimage.filter.RadialBlurGroupFilter;
import com.video.master.gpuimage.filter.animation.AlphaAnimation2;
import com.video.master.gpuimage.filter.animation.AnimatedFilterBase;
import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.gpuimage.filter.animation.ScaleAnimation2;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.BitmapUtils;

import java.util.List;

public class ShortTheme1Layout extends ShortThemeComponent {

    /**
     * Layout values in frame pixels, filled by initSizes from design values passed through
     * scaleSize.
     */
    private int topY;

    private int titleY;

    private int subtitleY;

    private int bgHeight;

    private int minBgWidth;

    private int maxTextWidth;

    /**
     * Shared ratio: text is capped at 85% of maxTextWidth, and the card background is widened by
     * 1/0.85 around the wider text.
     */
    private static float widthRatio = 0.85f;

    public ShortTheme1Layout(int themeId, ThemeModel themeModel) {
        super(themeId, themeModel);
    }

    /**
     * Creates a 256×256 white bitmap layer, shown from 0 until the theme model's start time, whose
     * edges move inward in two stages.
     */
    private ImageFilter buildBackgroundLayer() {
        Bitmap bitmap = BitmapUtils.createColorBitmap(0xffffffff, 256, 256);
        GpuLayer gpuLayer = new GpuLayer();
        gpuLayer.setAlpha(1.0f);
        // Width takes getHeight2() and height getWidth2(), and the ratios below divide by the same
        // two values, so every side's inset comes from one margin in pixels.
        gpuLayer.setWidth(getHeight2());
        gpuLayer.setHeight(getWidth2());
        gpuLayer.setStartTime(0);
        gpuLayer.setEndTime(getThemeModel().getStartTime());
        gpuLayer.setBitmap(bitmap);
        // border inset: 50 per 1080, shrinking to 30 per 1080
        float margin = getHeight2() * 0.046296295f;
        // E.g. with getHeight2() 1080 and getWidth2() 1920 the margin is 50, the left and right
        // ratio 0.0463 and the top and bottom ratio 0.026, which is 50 on every side.
        float borderWidthRatio = margin / getHeight2();
        float borderHeightRatio = margin / getWidth2();

        AnimationBuilder.ShortThemeAnimatorBuilder builder = AnimationBuilder.builder();
        builder.setLeftRange(0, borderWidthRatio);
        builder.setTopRange(0, borderHeightRatio);
        builder.setRightRange(1, 1 - borderWidthRatio);
        builder.setBottomRange(1, 1 - borderHeightRatio);
        // Stage one moves the edges from the full layer to the 50-per-1080 inset over 0 to 560;
        // fillAfter holds that inset until stage two starts.
        builder.setTimeRange(0, 560);
        builder.setInterpolator(PathInterpolatorCompat.create(.17f, 0, .67f, 1));
        builder.fillAfter();
        builder.applyTo(gpuLayer);

        // Stage two, 560 to 4000, eases the inset from 50 down to 30 per 1080 (0.027777778 × 1080
        // = 30), so the border thins.
        float endMargin = getHeight2() * 0.027777778f;
        float endWidthRatio = endMargin / getHeight2();
        float endHeightRatio = endMargin / getWidth2();
        builder = AnimationBuilder.builder();
        builder.setLeftRange(borderWidthRatio, endWidthRatio);
        builder.setTopRange(borderHeightRatio, endHeightRatio);
        builder.setRightRange(1 - borderWidthRatio, 1 - endWidthRatio);
        builder.setBottomRange(1 - borderHeightRatio, 1 - endHeightRatio);
        builder.setTimeRange(560, 4000);
        builder.setInterpolator(PathInterpolatorCompat.create(.17f, 0, .83f, 1));
        builder.fillAfter();
        builder.applyTo(gpuLayer);

        FilterChainGroup filterChainGroup = new ShortThemeAlphaLayer(true);
        filterChainGroup.addLayer(gpuLayer);
        return filterChainGroup;
    }

    /**
     * First clip: a FULL or FIT copy with two scale stages, 1.4 to 1.2 over the 800 after start,
     * then 1.0 to 0.83 from 800 to 4040, and no fade-in.
     */
    private GpuLayer buildFirstClip(int index, boolean useBlur) {
        long start = getStartTime(index);
        long duration = getFrameDuration(index);
        // An image with an outgoing transition is kept 400 longer, the same length as the fade-in
        // buildClip gives a video clip with an incoming transition.
        if (getVideoInfoList().get(index).isImage() && hasTransitionOut(index)) {
            duration += 400;
        }
        GpuLayer gpuLayer = generateFrameGlImageView(index, useBlur ? GPUImageScaleType.FULL : GPUImageScaleType.FIT);
        gpuLayer.setEndTime(duration);
        ScaleAnimation2 scaleAnimation = AnimatedFilterBase.createScale();
        scaleAnimation.setScaleRange(1.4f, 1.2f);
        scaleAnimation.setTimeRange(start, start + 800);
        scaleAnimation.setInterpolator(PathInterpolatorCompat.create(.27f, .5f, 0f, .56f));
        scaleAnimation.applyTo(gpuLayer);

        scaleAnimation = AnimatedFilterBase.createScale();
        scaleAnimation.setScaleRange(1.0f, 0.83f);
        scaleAnimation.setTimeRange(start + 800, start + 4040);
        scaleAnimation.setInterpolator(PathInterpolatorCompat.create(.17f, 0, .69f, 1));
        scaleAnimation.applyTo(gpuLayer);
        return gpuLayer;
    }

    /**
     * Later clips: images and videos without an incoming transition get the first clip's two scale
     * stages plus a 40-long alpha step just before start; videos with an incoming transition get
     * only a 400 fade-in from start and no scaling.
     */
    private GpuLayer buildClip(int index, boolean useBlur) {
        long start = getStartTime(index);
        GpuLayer gpuLayer = generateFrameGlImageView(index, useBlur ? GPUImageScaleType.FULL : GPUImageScaleType.FIT);
        if (getVideoInfoList().get(index).isImage() || !hasTransitionIn(index)) {
            ScaleAnimation2 scaleAnimation = AnimatedFilterBase.createScale();
            scaleAnimation.setScaleRange(1.4f, 1.2f);
            scaleAnimation.setTimeRange(start, start + 800);
            scaleAnimation.setInterpolator(PathInterpolatorCompat.create(.27f, .5f, 0f, .56f));
            scaleAnimation.applyTo(gpuLayer);

            scaleAnimation = AnimatedFilterBase.createScale();
            scaleAnimation.setScaleRange(1.0f, 0.83f);
            scaleAnimation.setTimeRange(start + 800, start + 4040);
            scaleAnimation.setInterpolator(PathInterpolatorCompat.create(.17f, 0, .69f, 1));
            scaleAnimation.applyTo(gpuLayer);

            AlphaAnimation2 builder = AnimatedFilterBase.createAlpha();
            builder.setAlphaRange(0, 1);
            builder.setTimeRange(start - 40, start);
            // fillBefore holds alpha at 0 before the window, so the clip stays hidden until it
            // begins.
            builder.fillBefore();
            builder.applyTo(gpuLayer);
        } else {
            AlphaAnimation2 builder = AnimatedFilterBase.createAlpha();
            builder.setAlphaRange(0, 1);
            builder.setTimeRange(start, start + 400);
            builder.fillBefore();
            builder.applyTo(gpuLayer);
        }
        return gpuLayer;
    }

    private int subtitleWidth;

    private int titleWidth;

    private int subtitleHeight;

    private int titleHeight;

    /**
     * Builds the subtitle from the second text entry and stores its size, which addTextLayers uses
     * for the card width.
     */
    private ImageFilter buildSubtitleLayer() {
        TextThemeData themeData = textDataList.get(1);
        Bitmap bitmap = createTextBitmap(themeData);
        // The size is the bitmap enlarged 1.2 and passed through scaleSize; if that is wider than
        // 85% of maxTextWidth, the width is capped and the height follows the bitmap's aspect,
        // e.g. maxTextWidth 800 gives a 680 cap and a 700×100 bitmap becomes 680×97.
        subtitleWidth = (int) scaleSize(bitmap.getWidth() * 1.2f);
        subtitleHeight = (int) scaleSize(bitmap.getHeight() * 1.2f);
        if (subtitleWidth > maxTextWidth * widthRatio) {
            subtitleWidth = (int) (maxTextWidth * widthRatio);
            subtitleHeight = (int) (bitmap.getHeight() * 1.0f / bitmap.getWidth() * subtitleWidth);
        }

        GpuLayer gpuLayer = new GpuLayer();
        gpuLayer.setBitmap(bitmap);
        gpuLayer.setWidth(subtitleWidth);
        gpuLayer.setHeight(subtitleHeight);
        gpuLayer.setStartTime(1360);
        gpuLayer.setEndTime(5640);
        gpuLayer.setAlpha(0);
        // Centered horizontally on the frame, with the layer's center at subtitleY.
        ThemeLayoutHelper.setCenter(gpuLayer, frameWidth / 2.0f, subtitleY);
        bindTextData(themeData, gpuLayer);

        // Through RectFadeFilter this alpha is the reveal width, so 1360 to 2440 opens the text
        // from its center outward and 5240 to 5640 closes it again.
        AlphaAnimation2 builder = AnimatedFilterBase.createAlpha();
        builder.setAlphaRange(0, 1);
        builder.fillBefore();
        builder.setTimeRange(1360, 2440);
        builder.setInterpolator(PathInterpolatorCompat.create(.17f, .17f, .13f, 1));
        builder.applyTo(gpuLayer);

        builder = AnimatedFilterBase.createAlpha();
        builder.setAlphaRange(1, 0);
        builder.setTimeRange(5240, 5640);
        builder.setInterpolator(PathInterpolatorCompat.create(.17f, 0, 0, 1));
        builder.fillAfter();
        builder.applyTo(gpuLayer);

        // Each text layer gets its own RectFadeFilter.
        FilterChainGroup filterChainGroup = new RectFadeFilter();
        filterChainGroup.addLayer(gpuLayer);
        return filterChainGroup;
    }

    /**
     * Builds the card behind the text from two frame sequences, both sized width × height and
     * centered horizontally with their center at topY + height/2, in a blend list with blending
     * enabled.
     */
    private GPUImageFactory buildTitleBackground(int width, int height) {

        // Both loaders are given 5240, the time at which the title and subtitle fade-outs start.
        List<GpuLayer> bgLayers = ThemeLayoutHelper.loadFrameLayers(getThemeId(),
            width, height,
                "title_bg_000", 0, 49, 40,
                GPUImageScaleType.FIT, 17,
            0, 0,
            0L,
                5240L, true);

        List<GpuLayer> pulseLayers = FrameBuilders.buildSpans(
            getThemeId(), width, height,
                "title_bg2_000", 32, 32, 40, GPUImageScaleType.FULL,
            5240L,
                false, true);

        ThemeLayoutHelper.setSizes(bgLayers, width, height);
        ThemeLayoutHelper.setSizes(pulseLayers, width, height);
        ThemeLayoutHelper.setCenters(bgLayers, frameWidth / 2.0f, topY + height / 2.0f);
        ThemeLayoutHelper.setCenters(pulseLayers, frameWidth / 2.0f, topY + height / 2.0f);

        BlendListFilter group = GPUImageFactory.createBlendList();
        group.setBlendEnabled(true);
        group.addLayers(bgLayers);
        group.addLayers(pulseLayers);
        return group;
    }

    /**
     * Builds the title from the first text entry with the subtitle's sizing rule, centered at
     * titleY, shown 880 to 5640 with a center-out reveal over 880 to 2000 and a close over 5240 to
     * 5640.
     */
    private ImageFilter buildTitleLayer() {
        TextThemeData themeData = textDataList.get(0);
        Bitmap bitmap = createTextBitmap(themeData);
        titleWidth = (int) scaleSize(bitmap.getWidth() * 1.2f);
        titleHeight = (int) scaleSize(bitmap.getHeight() * 1.2f);
        if (titleWidth > maxTextWidth * widthRatio) {
            titleWidth = (int) (maxTextWidth * widthRatio);
            titleHeight = (int) (bitmap.getHeight() * 1.0f / bitmap.getWidth() * titleWidth);
        }

        GpuLayer gpuLayer = new GpuLayer();
        gpuLayer.setBitmap(bitmap);
        gpuLayer.setWidth(titleWidth);
        gpuLayer.setHeight(titleHeight);

        gpuLayer.setStartTime(880);
        gpuLayer.setEndTime(5640);
        ThemeLayoutHelper.setCenter(gpuLayer, frameWidth / 2.0f, titleY);
        bindTextData(themeData, gpuLayer);

        AlphaAnimation2 builder = AnimatedFilterBase.createAlpha();
        builder.setAlphaRange(0, 1);
        builder.fillBefore();
        builder.setTimeRange(880, 2000);
        builder.setInterpolator(PathInterpolatorCompat.create(.17f, .17f, .18f, 1));
        builder.applyTo(gpuLayer);

        builder = AnimatedFilterBase.createAlpha();
        builder.setAlphaRange(1, 0);
        builder.setTimeRange(5240, 5640);
        builder.setInterpolator(PathInterpolatorCompat.create(.17f, 0, 0, 1));
        builder.fillAfter();
        builder.applyTo(gpuLayer);

        FilterChainGroup filterChainGroup = new RectFadeFilter();
        filterChainGroup.addLayer(gpuLayer);

        return filterChainGroup;
    }

    /**
     * Filled by buildLayers: FULL copies go to clipsLayer for videos and highlightLayer for
     * images, FIT copies to clipsBackLayer and highlightBackLayer, and rangeLayer gets each clip's
     * time range.
     */
    OesAnimatedFilter clipsLayer;

    AnimatedTextureFilter highlightLayer;

    RadialBlurGroupFilter rangeLayer;

    OesAnimatedFilter clipsBackLayer;

    AnimatedTextureFilter highlightBackLayer;

    /**
     * Picks design values for wide, square or near-square, and all other frame ratios, then maps
     * them with scaleSize; every text and background builder reads these fields.
     */
    private void initSizes() {
        if (ThemeLayoutHelper.isWideRatio()) {
            topY = (int) scaleSize(80);
            titleY = (int) scaleSize(150);
            subtitleY = (int) scaleSize(230);
            bgHeight = (int) scaleSize(210);
            minBgWidth = (int) scaleSize(320);
            maxTextWidth = (int) scaleSize(500);
        } else if (ThemeLayoutHelper.isSquareRatio() || ThemeLayoutHelper.isNearSquareRatio()) {
            topY = (int) scaleSize(200);
            titleY = (int) scaleSize(280);
            subtitleY = (int) scaleSize(375);
            bgHeight = (int) scaleSize(250);
            minBgWidth = (int) scaleSize(400);
            maxTextWidth = (int) scaleSize(600);
        } else {
            topY = (int) scaleSize(200);
            titleY = (int) scaleSize(302);
            subtitleY = (int) scaleSize(395);
            bgHeight = (int) scaleSize(300);
            minBgWidth = (int) scaleSize(580);
            maxTextWidth = (int) scaleSize(800);
        }
    }

    @Override
    protected void buildLayers(List<ImageFilter> layers, List<ImageFilter> models) {
        initSizes();
        clipsLayer = new OesAnimatedFilter();
        highlightLayer = new AnimatedTextureFilter();
        rangeLayer = new RadialBlurGroupFilter();
        clipsBackLayer = new OesAnimatedFilter();
        highlightBackLayer = new AnimatedTextureFilter();

        // Every clip yields a FULL and a FIT layer from the same builder; only the FULL copy's
        // start and end are passed to rangeLayer.
        for (int index = 0, count = getVideoInfoList().size(); index < count; index++) {
            boolean isImage = getVideoInfoList().get(index).isImage();
            GpuLayer gpuLayer;
            GpuLayer backLayer;
            if (index == 0) {
                gpuLayer = buildFirstClip(index, true);
                backLayer = buildFirstClip(index, false);
            } else {
                gpuLayer = buildClip(index, true);
                backLayer = buildClip(index, false);
            }

            if (isImage) {
                highlightLayer.addLayer(gpuLayer);
                highlightBackLayer.addLayer(backLayer);
            } else {
                clipsLayer.addLayer(gpuLayer);
                clipsBackLayer.addLayer(backLayer);
            }

            rangeLayer.addTimeClip(new Pair<>(gpuLayer.getStartTime(), gpuLayer.getEndTime()));
        }

        // List order is FULL copies, then rangeLayer, then FIT copies, then the title card models,
        // then the border layer last.
        layers.add(clipsLayer);
        layers.add(highlightLayer);
        layers.add(rangeLayer);

        layers.add(clipsBackLayer);
        layers.add(highlightBackLayer);

        addTextLayers(models);
        layers.addAll(models);
        layers.add(buildBackgroundLayer());
    }

    @Override
    protected void addTextLayers(List<ImageFilter> models) {
        // Title and subtitle are built before the background because they set titleWidth and
        // subtitleWidth.
        ImageFilter titleLayer = buildTitleLayer();
        ImageFilter subtitleLayer = buildSubtitleLayer();
        int width = titleWidth > subtitleWidth ? titleWidth : subtitleWidth;
        // Widens the wider text width by 1/0.85 and raises it to at least minBgWidth, e.g. 500
        // becomes 588; the int *= float assignment truncates.
        width *= 1.0f / widthRatio;
        width = width < minBgWidth ? minBgWidth : width;
        ImageFilter titleBackgroundLayer = buildTitleBackground(width, bgHeight);
        // The background goes into models ahead of the title and subtitle.
        models.add(titleBackgroundLayer);
        models.add(titleLayer);
        models.add(subtitleLayer);
    }

}
