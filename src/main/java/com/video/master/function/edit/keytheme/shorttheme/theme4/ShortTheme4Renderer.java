/*
 * Builds the layer tree for a short theme. A blank intro track comes first, then one animated
 * layer per clip, then title, subtitle and description text layers. calculateLayout must run
 * first, because every layer reads the frame size, mainRect, offsets and textScale it sets. Each
 * clip is fitted into a centred frame and revealed with a pivot/scale animation or an alpha fade.
 * The text layers fade in while sliding into place around that frame.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme4;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.keytheme.shorttheme.base.AnimationBuilder;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeAlphaLayer;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeComponent;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeImageFilter;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.ThemeLayoutHelper;
import com.video.master.function.edit.keytheme.theme.text.TextThemeData;
import com.video.master.gpuimage.filter.AnimatedMatrixFilter;
import com.video.master.gpuimage.filter.ClipGroupBase;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.FilterTrack;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.animation.AlphaAnimation2;
import com.video.master.gpuimage.filter.animation.AnimatedFilterBase;
import com.video.master.gpuimage.filter.animation.AnimationFilter;
import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.gpuimage.filter.animation.TranslateAnimation2;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.gpuimage.util.Rotation;
import com.video.master.utils.BitmapUtils;

import java.util.List;

public class ShortTheme4Renderer extends ShortThemeComponent {

    /**
     * This is the centred frame the clips fill. The title and subtitle sit above its top edge and
     * the description below its bottom edge.
     */
    private Rect mainRect = new Rect();

    private int mainWidth;
    private int mainHeight;
    private int titleOffset;
    private int subtitleOffset;
    private int descriptionOffset;

    /**
     * The 1.26 default is overwritten in every branch of calculateLayout, so only calculateLayout
     * decides the final value.
     */
    private float textScale = 1.26f;

    public ShortTheme4Renderer(int themeId, ThemeModel themeModel) {
        super(themeId,themeModel);
    }

    /**
     * The blank layer is full-canvas and opaque, and runs from 0 for the theme model's start time.
     * It is wrapped in a FilterTrack so it can be added as a list entry.
     */
    private ImageFilter getBlankLayer() {
        AnimationFilter h = new AnimationFilter();
        h.setOpacity(1.0f);
        h.setWidth(getWidth2());
        h.setHeight(getHeight2());
        h.setStartTime(0);
        h.setDuration(getThemeModel().getStartTime());
        h.setTrackIndex(-1);
        FilterTrack h2 = new FilterTrack();
        h2.addChild(h);
        return h2;
    }

    /**
     * Builds the layer for clip index. Its duration is the frame duration plus 1370, so it stays
     * alive after its own slot ends. A video clip also gets a white layer sized to the full
     * canvas.
     */
    private ImageFilter getPhotoLayer(int index) {
        long startTime = getStartTime(index);
        long inter = getFrameDuration(index);

        // Only the first clip is delayed by 320 before it starts animating.
        if (index == 0) {
            startTime = startTime + 320;
        }

        GpuLayer filter = generateFrameGlImageView(index, GPUImageScaleType.FULL);
        filter.setDuration(inter + 1370);

        ThemeLayoutHelper.fitLayer(filter, mainWidth, mainHeight);
        ThemeLayoutHelper.centerLayer(filter, canvasWidth / 2f, canvasHeight * 0.497f);

        // This is the fraction of the layer cropped on each side by the frame. For a layer 1000
        // wide and a mainWidth of 700, it is (1000 - 700) / 2 / 1000 = 0.15, so the animation runs
        // from 0.15 to 0.85.
        float scaleH = (filter.getWidth() - mainWidth) / 2f / filter.getWidth();
        float scaleV = (filter.getHeight() - mainHeight) / 2f / filter.getHeight();
        boolean isImage = getVideoInfoList().get(index).isImage();
        // For 90 and 270 rotations the two fractions are swapped, so each one matches the screen
        // axis it ends up on.
        if (filter.getRotation() == Rotation.ROTATION_90.asInt() || filter.getRotation() == Rotation.ROTATION_270.asInt()) {
            float s = scaleH;
            scaleH = scaleV;
            scaleV = s;
        }

        // Images, and videos without a fade-in, get the 1360-long pivot/scale reveal on a
        // fast-start curve. Videos with a fade-in instead get a 0-to-1 alpha fade lasting 400.
        if (isImage || !hasFadeIn(index)) {
            AnimationBuilder.ShortThemeAnimatorBuilder mainAlphaBuilder = AnimationBuilder.create();
            mainAlphaBuilder.setStartPivot(0.5f, scaleH);
            mainAlphaBuilder.setStartScale(0.5f, scaleV);
            mainAlphaBuilder.setEndPivot(0.5f, 1 - scaleH);
            mainAlphaBuilder.setEndScale(0.5f, 1 - scaleV);
            mainAlphaBuilder.setTimeRange(startTime, startTime + 1360);
            mainAlphaBuilder.setInterpolator(PathInterpolatorCompat.create(0.17f, 0.00f, 0.040f, 1.00f));

            mainAlphaBuilder.prepare();
            mainAlphaBuilder.apply(filter);
        } else {
            AlphaAnimation2 alphaContainer = AnimatedFilterBase.createAlpha();
            alphaContainer.setAlphaRange(0, 1);
            alphaContainer.setTimeRange(startTime, startTime + 400);
            alphaContainer.prepare();
            alphaContainer.apply(filter);
        }

        if (isImage) {
            // 是图片，不需要做videoFilter
            ShortThemeImageFilter filterGroup = new ShortThemeImageFilter(false);
            filterGroup.addChild(filter);
            return filterGroup;
        } else {
            // 是视频，就需要ClipGroupBase。
            ClipGroupBase clipFilter = new ClipGroupBase();
            clipFilter.addChild(filter);

            FilterGroup filterGroup = new FilterGroup();
            filterGroup.addChild(clipFilter);

            // These are the same side fractions, measured against the full canvas instead of the
            // fitted clip layer.
            float blankH = (getWidth2() - mainWidth) / 2f / getWidth2();
            float blankV = (getHeight2() - mainHeight) / 2f / getHeight2();

            Bitmap bitmap = BitmapUtils.createColorBitmap(Color.WHITE, 256, 256);
            GpuLayer blankFilter = new GpuLayer();
            blankFilter.setOpacity(1.0f);
            blankFilter.setWidth(getWidth2());
            blankFilter.setHeight(getHeight2());
            // The white layer starts 100 before the reveal, so it is already present when the
            // animation begins.
            blankFilter.setStartTime(startTime - 100);
            // The duration comes from the next clip's frame. For the last clip, the index is
            // clamped back to that clip itself.
            index++;
            if (index > getVideoInfoList().size() - 1) {
                index = getVideoInfoList().size() - 1;
            }
            blankFilter.setDuration(getFrameDuration(index));
            blankFilter.setBitmap(bitmap);

            // This uses the same pivot/scale animation, time range and curve as the image branch,
            // so the white layer moves in step with the clip.
            AnimationBuilder.ShortThemeAnimatorBuilder blankAlphaBuilder = AnimationBuilder.create();
            blankAlphaBuilder.setStartPivot(0.5f, blankH);
            blankAlphaBuilder.setStartScale(0.5f, blankV);
            blankAlphaBuilder.setEndPivot(0.5f, 1 - blankH);
            blankAlphaBuilder.setEndScale(0.5f, 1 - blankV);
            blankAlphaBuilder.setTimeRange(startTime, startTime + 1360);
            blankAlphaBuilder.setInterpolator(PathInterpolatorCompat.create(0.17f, 0.00f, 0.040f, 1.00f));

            blankAlphaBuilder.prepare();
            blankAlphaBuilder.apply(blankFilter);

            ShortThemeAlphaLayer blankGroup = new ShortThemeAlphaLayer(true);
            blankGroup.addChild(blankFilter);
            filterGroup.addChild(blankGroup);

            return filterGroup;
        }
    }

    /**
     * The title is right-aligned with a margin of 15.7% of the canvas width; on a 1080-wide canvas
     * that margin is about 169.6. It rests titleOffset above mainRect.top, and its size is the
     * scaled bitmap times textScale.
     */
    private ImageFilter createTitleLayer() {
        TextThemeData data = textDataList.get(0);
        Bitmap bitmap = renderTextBitmap(data);

        float marginRight = canvasWidth * 0.157f;

        GpuLayer titleFilter = new GpuLayer();
        titleFilter.setWidth(scaleDimension(bitmap.getWidth()) * textScale);
        titleFilter.setHeight(scaleDimension(bitmap.getHeight()) * textScale);
        titleFilter.setBitmap(bitmap);

        titleFilter.setStartTime(0);
        titleFilter.setDuration(getThemeModel().getStartTime());
        titleFilter.setX(canvasWidth - titleFilter.getWidth() - marginRight);
        float textY = mainRect.top - titleOffset - titleFilter.getHeight();

        // The layer starts 86 above its resting Y. The +86 translation carries it down to textY
        // while it fades in.
        float shift = 86;
        titleFilter.setY(textY - shift);
        // The bounds recorded here use the resting textY, not the shifted start position.
        applyTextBounds(data, new RectF(titleFilter.getX(),
                textY,
                titleFilter.getX() + titleFilter.getWidth(),
                textY + titleFilter.getHeight()));

        AlphaAnimation2 alphaAnimation2 = AnimatedFilterBase.createAlpha();
        alphaAnimation2.setAlphaRange(0, 1);
        // The title animates from 960 to 2320, 480 ahead of the subtitle and description.
        long alphaStart = 960;
        alphaAnimation2.setTimeRange(alphaStart, alphaStart + 1360);
        alphaAnimation2.prepare();
        alphaAnimation2.apply(titleFilter);

        TranslateAnimation2 animation = AnimatedFilterBase.createTranslate();
        animation.setTranslation(0, shift);
        animation.prepare();
        animation.setTimeRange(alphaStart, alphaStart + 1360);
        animation.setInterpolator(PathInterpolatorCompat.create(0.17f, 0.00f, 0.00f, 1.00f));
        animation.apply(titleFilter);

        AnimatedMatrixFilter result = new AnimatedMatrixFilter();
        result.addChild(titleFilter);
        return result;
    }

    /**
     * The subtitle sits subtitleOffset above the frame and is right-aligned like the title. It
     * starts 76 below its resting Y and slides up by -76.
     */
    private ImageFilter createSubtitleLayer() {
        TextThemeData data = textDataList.get(1);
        Bitmap bitmap = renderTextBitmap(data);

        float marginRight = canvasWidth * 0.157f;

        GpuLayer textFilter = new GpuLayer();
        textFilter.setWidth(scaleDimension(bitmap.getWidth()) * textScale);
        textFilter.setHeight(scaleDimension(bitmap.getHeight()) * textScale);
        textFilter.setBitmap(bitmap);

        textFilter.setStartTime(0);
        textFilter.setDuration(getThemeModel().getStartTime());
        textFilter.setX(canvasWidth - textFilter.getWidth() - marginRight);
        float textY = mainRect.top - subtitleOffset - textFilter.getHeight();

        float shift = 76;
        textFilter.setY(textY + shift);
        applyTextBounds(data, new RectF(textFilter.getX(),
                textY,
                textFilter.getX() + textFilter.getWidth(),
                textY + textFilter.getHeight()));

        AlphaAnimation2 alphaAnimation2 = AnimatedFilterBase.createAlpha();
        alphaAnimation2.setAlphaRange(0, 1);
        // The fade and slide run from 1440 to 2800, the same window as the description.
        long alphaStart = 1440;
        alphaAnimation2.setTimeRange(alphaStart, alphaStart + 1360);
        alphaAnimation2.prepare();
        alphaAnimation2.apply(textFilter);

        TranslateAnimation2 animation = AnimatedFilterBase.createTranslate();
        animation.setTranslation(0, -shift);
        animation.prepare();
        animation.setTimeRange(alphaStart, alphaStart + 1360);
        animation.setInterpolator(PathInterpolatorCompat.create(0.17f, 0.00f, 0.00f, 1.00f));
        animation.apply(textFilter);

        AnimatedMatrixFilter result = new AnimatedMatrixFilter();
        result.addChild(textFilter);
        return result;
    }

    /**
     * The description is rendered at 0.7 of the model's layer value, with a factor of 0.85 on
     * tablets. It is then stretched to the frame width and keeps its aspect ratio; for example, a
     * 500x100 bitmap with a mainWidth of 756 gives a height of 151.2.
     */
    private ImageFilter createDescriptionLayer() {
        TextThemeData data = textDataList.get(2);
        Bitmap bitmap = renderScaledTextBitmap((int)(getThemeModel().getLayer() * 0.7f), data, ThemeLayoutHelper.isTablet()?0.85f:1.0f);

        float width = mainWidth;
        float height = (float) bitmap.getHeight() / bitmap.getWidth() * width;

        GpuLayer textFilter = new GpuLayer();
        textFilter.setWidth(width);
        textFilter.setHeight(height);
        textFilter.setBitmap(bitmap);

        textFilter.setStartTime(0);
        textFilter.setDuration(getThemeModel().getStartTime());
        textFilter.setX((canvasWidth - textFilter.getWidth()) / 2);
        // The description is centred horizontally, placed descriptionOffset below mainRect.bottom,
        // and slides up from 74 lower.
        float textY = mainRect.bottom + descriptionOffset;

        float shift = 74;
        textFilter.setY(textY + shift);
        applyTextBounds(data, new RectF(textFilter.getX(),
                textY,
                textFilter.getX() + textFilter.getWidth(),
                textY + textFilter.getHeight()));

        AlphaAnimation2 alphaAnimation2 = AnimatedFilterBase.createAlpha();
        alphaAnimation2.setAlphaRange(0, 1);
        long alphaStart = 1440;
        alphaAnimation2.setTimeRange(alphaStart, alphaStart + 1360);
        alphaAnimation2.prepare();
        alphaAnimation2.apply(textFilter);

        TranslateAnimation2 animation = AnimatedFilterBase.createTranslate();
        animation.setTranslation(0, -shift);
        animation.prepare();
        animation.setTimeRange(alphaStart, alphaStart + 1360);
        animation.setInterpolator(PathInterpolatorCompat.create(0.17f, 0.00f, 0.00f, 1.00f));
        animation.apply(textFilter);

        AnimatedMatrixFilter result = new AnimatedMatrixFilter();
        result.addChild(textFilter);
        return result;
    }

    /**
     * Device classes are checked in order: large screen, tablet, foldable, small screen, then
     * default. The first match wins. Tablets also shrink the frame height by a further 0.9.
     */
    private void calculateLayout() {
        mainWidth = (int) (canvasWidth * 0.7f);
        mainHeight = (int) (canvasHeight * 0.694f);

        if (ThemeLayoutHelper.isLargeScreen()) {
            titleOffset = (int) scaleDimension(90);
            subtitleOffset = (int) scaleDimension(37);
            descriptionOffset = (int) scaleDimension(37);
            textScale = 0.97f;
        } else if (ThemeLayoutHelper.isTablet()) {
            mainHeight = (int) (mainHeight * 0.9f);
            titleOffset = (int) scaleDimension(40);
            subtitleOffset = (int) scaleDimension(15);
            descriptionOffset = (int) scaleDimension(13);
            textScale = 0.7f;
        } else if (ThemeLayoutHelper.isFoldable()) {
            titleOffset = (int) scaleDimension(110);
            subtitleOffset = (int) scaleDimension(45);
            descriptionOffset = (int) scaleDimension(45);
            textScale = 1.26f;
        } else if (ThemeLayoutHelper.isSmallScreen()) {
            titleOffset = (int) scaleDimension(70);
            subtitleOffset = (int) scaleDimension(25);
            descriptionOffset = (int) scaleDimension(25);
            textScale = 0.9f;
        } else {
            titleOffset = (int) scaleDimension(55);
            subtitleOffset = (int) scaleDimension(16);
            descriptionOffset = (int) scaleDimension(18);
            textScale = 0.8f;
        }

        // The frame is centred at 0.497 of the canvas height, using integer halving. On a
        // 1080x1920 canvas, mainWidth is 756 and mainHeight is 1332, which gives a rect of (162,
        // 288, 918, 1620).
        mainRect.set((canvasWidth - mainWidth) / 2,
                (int) (canvasHeight * 0.497f - mainHeight / 2),
                (canvasWidth + mainWidth) / 2,
                (int) (canvasHeight * 0.497f + mainHeight / 2));
    }

    /**
     * Layers are added in this order: the blank track, each clip in list order, then the text. The
     * text filters end up in both textLayers and imageFrameLayers.
     */
    @Override
    protected void buildLayers(List<ImageFilter> imageFrameLayers, List<ImageFilter> textLayers) {
        // The layout must be computed before any layer is built, because every layer reads its
        // results.
        calculateLayout();

        imageFrameLayers.add(getBlankLayer());
        int size = getVideoInfoList().size();
        for (int i = 0; i < size; i++) {
            imageFrameLayers.add(getPhotoLayer(i));
        }

        addTextLayers(textLayers);
        imageFrameLayers.addAll(textLayers);
    }

    @Override
    protected void addTextLayers(List<ImageFilter> textLayers) {
        // The add order title, subtitle, description matches the textDataList indices 0, 1 and 2
        // that the three builders read.
        textLayers.add(createTitleLayer());
        textLayers.add(createSubtitleLayer());
        textLayers.add(createDescriptionLayer());
    }
}
