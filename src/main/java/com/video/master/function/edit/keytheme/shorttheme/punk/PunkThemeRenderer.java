package com.video.master.function.edit.keytheme.shorttheme.punk;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.fragment.VideoPlayerFragment;
import com.video.master.function.edit.keytheme.util.FrameBuilders;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeComponent;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.text.TextThemeData;
import com.video.master.gpuimage.filter.AnimatedMatrixFilter;
import com.video.master.gpuimage.filter.AnimatedTextureFilter;
import com.video.master.gpuimage.filter.BitmapOverlayFilter;
import com.video.master.gpuimage.filter.BlendListFilter;
import com.video.master.gpuimage.filter.GPUImageFactory;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.OesAnimatedFilter;
import com.video.master.gpuimage.filter.animation.AnimatedFilterBase;
import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.gpuimage.filter.animation.TranslateAnimation2;
import com.video.master.gpuimage.filter.effect.SwitchableEffectFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.DensityUtils;

import java.util.List;

/**
 * The video group, the picture group and the overlay are created anew on each buildLayers call.
 */
public class PunkThemeRenderer extends ShortThemeComponent {
    /**
     * Text items for this theme id, loaded at the start of buildLayers; the first item drives the
     * title and the quote placement.
     */
    private List<TextThemeData> textItems;
    /**
     * Holds the layers of video clips.
     */
    private OesAnimatedFilter effectGroup;
    /**
     * Holds the layers of image clips.
     */
    private AnimatedTextureFilter picGroup;
    /**
     * Stays disabled unless some clip has a picture scene; its time range follows the picture
     * clips.
     */
    private SwitchableEffectFilter overlayFilter;

    /**
     * End time of the title filter, set in addTextLayers and read by buildQuoteLayer to end the
     * quotes 500 ms earlier.
     */
    private long totalDuration;

    public PunkThemeRenderer(int themeId, ThemeModel model) {
        super(themeId, model);
    }

    /**
     * Opaque sequence covering the head clip from its start time to its end time.
     */
    private ImageFilter buildHeadLayer(int n) {
        BlendListFilter imageLayers = GPUImageFactory.createBlendListFilter();
        imageLayers.setOpaque(true);

        imageLayers.addLayers(FrameBuilders.buildSequence(getKeyThemeId(),
                getCanvasWidth(),
                getCanvasHeight(),
                "punk_head_0",
                0,
                100,
                40,
                GPUImageScaleType.FULL,
                getClipStartTime(n),
                getClipEndTime(n),
                true));

        return imageLayers;
    }

    private ImageFilter buildGlitchLayer(int n) {
        // The glitch burst begins 2240 ms into the clip and lasts 720 ms, so a clip starting at 0
        // shows it from 2240 to 2960.
        long startTime = getClipStartTime(n) + 2240;

        BlendListFilter imageLayers = GPUImageFactory.createBlendListFilter();
        imageLayers.addLayers(FrameBuilders.buildSpans(getKeyThemeId(),
                getCanvasWidth(),
                getCanvasHeight(),
                "punk_glitch_0",
                0,
                18,
                40,
                GPUImageScaleType.FULL,
                startTime,
                false,
                true));
        imageLayers.setTimeRange(startTime, 720 + startTime);

        return imageLayers;
    }

    private ImageFilter buildEffect1Layer(int n) {
        // The loop starts 40 ms before the clip and runs to the value in duration, which holds
        // getClipEndTime.
        long startTime = getClipStartTime(n);
        long duration = getClipEndTime(n);

        BlendListFilter imageLayers = GPUImageFactory.createBlendListFilter();
        imageLayers.addLayers(FrameBuilders.buildSequence(getKeyThemeId(),
                getCanvasWidth(),
                getCanvasHeight(),
                "punk_effct1_loop_0",
                0,
                28,
                40,
                GPUImageScaleType.FULL,
                startTime - 40,
                duration,
                true));
        imageLayers.setTimeRange(startTime - 40, duration);

        return imageLayers;
    }

    private ImageFilter buildEffect2Layer(int n) {
        // Starts 200 ms before the clip, the same lead-in that buildTransition2Layer uses.
        long startTime = getClipStartTime(n) - 200;
        long durationTime = getClipEndTime(n);
        BlendListFilter imageLayers = GPUImageFactory.createBlendListFilter();
        imageLayers.addLayers(FrameBuilders.buildSequence(getKeyThemeId(),
                getCanvasWidth(),
                getCanvasHeight(),
                "punk_effect2_loop_0",
                0,
                22,
                40,
                GPUImageScaleType.FULL,
                startTime,
                durationTime,
                true));
        imageLayers.setTimeRange(startTime, durationTime);

        return imageLayers;
    }

    private ImageFilter buildQuoteLayer(List<LineBitmap> lineBitmaps) {
        // With no rendered lines, an empty ImageFilter is returned in place of the quotes.
        if (lineBitmaps.isEmpty()) {
            return new ImageFilter();
        }

        RectF rectF = textItems.get(0).getRect();
        AnimatedMatrixFilter imageFilters = new AnimatedMatrixFilter();
        GpuLayer leftQuote = new GpuLayer();
        GpuLayer rightQuote = new GpuLayer();

        leftQuote.setBitmap(BitmapFactory.decodeResource(WowApplication.getApplication().getResources(), R.drawable.ic_punk_quote_left));
        rightQuote.setBitmap(BitmapFactory.decodeResource(WowApplication.getApplication().getResources(), R.drawable.ic_punk_quote_right));

        leftQuote.setWidth(30);
        leftQuote.setHeight(45);
        rightQuote.setWidth(30);
        rightQuote.setHeight(45);

        int yoffset = 0;
        // A single line gets its quotes nudged 7 px down.
        if (lineBitmaps.size() == 1) {
            yoffset = 7;
        }

        // Each quote slides in by half the first line's width, so a 400 px line starts the quotes
        // 200 px toward the text.
        int DX = lineBitmaps.get(0).bitmap.getWidth() / 2;

        float eleWidth = 16;
        // The quotes sit 16 px outside the text rect. With rect.left at 200, the left quote lands
        // at 200 - 30 - 16 = 154 and enters from 354.
        leftQuote.setX((rectF.left - leftQuote.getWidth() - eleWidth));
        leftQuote.setY((rectF.centerY() - leftQuote.getHeight() / 2.0F) + yoffset);
        rightQuote.setX((rectF.right + eleWidth));
        rightQuote.setY((rectF.centerY() - rightQuote.getHeight() / 2.0F) + yoffset);
        TranslateAnimation2 effectL = AnimatedFilterBase.createTranslateAnimation();
        effectL.setXRange(leftQuote.getX() + DX, leftQuote.getX());
        effectL.setYRange(leftQuote.getY(), leftQuote.getY());
        // Both slides run from 600 to 1200 ms with deceleration and keep their final position
        // afterwards.
        effectL.keepEndState();
        effectL.setInterpolator(new DecelerateInterpolator());
        effectL.setTimeRange(600, 1200);
        leftQuote.addAnimation(effectL);

        TranslateAnimation2 effectR = AnimatedFilterBase.createTranslateAnimation();
        effectR.setXRange(rightQuote.getX() - DX, rightQuote.getX());
        effectR.setYRange(rightQuote.getY(), rightQuote.getY());
        effectR.keepEndState();
        effectR.setInterpolator(new DecelerateInterpolator());
        effectR.setTimeRange(600, 1200);
        rightQuote.addAnimation(effectR);

        imageFilters.addLayer(leftQuote);
        imageFilters.addLayer(rightQuote);

        // Visible from 600 ms until 500 ms before the title ends, so totalDuration must already be
        // set.
        imageFilters.setTimeRange(600, totalDuration - 500);
        return imageFilters;
    }

    private ImageFilter buildTransition1Layer(int n) {
        long startTime = getClipStartTime(n);

        BlendListFilter imageLayers = GPUImageFactory.createBlendListFilter();
        imageLayers.addLayers(FrameBuilders.buildSpans(getKeyThemeId(),
                getCanvasWidth(),
                getCanvasHeight(),
                "punk_transition1_0",
                0,
                15,
                40,
                GPUImageScaleType.FULL,
                startTime - 480,
                false,
                true));
        // Starts 480 ms before the clip and lasts 600 ms; a clip at 3000 gets 2520 to 3120, which
        // spans the cut.
        imageLayers.setTimeRange(startTime - 480, 600 + startTime - 480);

        return imageLayers;
    }

    private ImageFilter buildTransition2Layer(int n) {
        long startTime = getClipStartTime(n);

        BlendListFilter imageLayers = GPUImageFactory.createBlendListFilter();
        imageLayers.addLayers(FrameBuilders.buildSpans(getKeyThemeId(),
                getCanvasWidth(),
                getCanvasHeight(),
                "punk_transition2_0",
                0,
                24,
                40,
                GPUImageScaleType.FULL,
                startTime - 200,
                false,
                true));
        // Starts 200 ms before the clip and lasts 960 ms; a clip at 3000 gets 2800 to 3760.
        imageLayers.setTimeRange(startTime - 200, 960 + (startTime - 200));

        return imageLayers;
    }

    private ImageFilter buildLightLayer() {
        List<MediaClip> list = getClips();
        // Used when no head clip exists; otherwise the first head clip's start is used.
        long startTime = 2660;
        for (int i = 0; i < list.size(); i++) {
            MediaClip mediaClip = list.get(i);
            if (mediaClip.getThemeType() == KeyThemeFunctionType.PunkSceneHead) {
                startTime = getClipStartTime(i);
                break;
            }
        }

        BitmapOverlayFilter lightFilter = new BitmapOverlayFilter();
        lightFilter.setBitmap(BitmapFactory.decodeResource(WowApplication.getApplication().getResources(), R.drawable.filter_punk_4));

        // The light begins 2660 ms after that point and never ends. A head clip at 0 gives 2660;
        // no head clip gives 5320.
        startTime += 2660;
        lightFilter.setTimeRange(startTime, Integer.MAX_VALUE);
        return lightFilter;
    }

    private boolean isPicEffectType(MediaClip editInfo) {
        KeyThemeFunctionType theme = editInfo.getThemeType();
        return theme == KeyThemeFunctionType.PunkSceneEffectPic1
                || theme == KeyThemeFunctionType.PunkSceneEffectPic2
                || theme == KeyThemeFunctionType.PunkSceneEffectPic3
                || theme == KeyThemeFunctionType.PunkSceneEffectPic4;
    }

    private void addPicEffect(int n, KeyThemeFunctionType theme, GpuLayer gpuLayer) {
        final int width = getCanvasWidth();
        final int height = getCanvasHeight();

        // The previous clip's scene decides whether this clip starts early; the first clip never
        // does.
        boolean previousPicTheme = (n == 0) ? false : isPicEffectType(getClips().get(n - 1));
        // True when this clip is the last one; buildFrames then ends the motion on the held pose.
        boolean nextSceneIsLast = (n == getClips().size() - 1);

        KeyFrameTransformFilter effect;

        long startTime = getClipStartTime(n);
        long duration = getClipEndTime(n);
        if (previousPicTheme) {
            // After another picture scene, both the motion and the layer start 320 ms earlier.
            startTime -= 320;

            if (theme == KeyThemeFunctionType.PunkSceneEffectPic1) {
                // Only Pic1 also extends its end by 320 ms and moves the layer's end time to
                // match.
                duration += 320;
                gpuLayer.setEndTime(duration);
            }
        }

        // Rotation is cleared, so only the key-frame animation rotates the layer.
        gpuLayer.setRotation(0);


        switch (theme) {
            case PunkSceneEffectPic1:
                effect = PunkEffectFactory.scaleEffect(width, height, startTime, duration, nextSceneIsLast);
                break;
            case PunkSceneEffectPic2:
                effect = PunkEffectFactory.rotateEffectA(width, height, startTime, duration, nextSceneIsLast);
                break;
            case PunkSceneEffectPic3:
                effect = PunkEffectFactory.rotateEffectB(width, height, startTime, duration, nextSceneIsLast);
                break;
            case PunkSceneEffectPic4:
                effect = PunkEffectFactory.rotateEffectC(width, height, startTime, duration, nextSceneIsLast);
                break;
            default:
                // buildLayers calls this only with picture scene types; any other type throws.
                throw new RuntimeException();
        }

        // Centers the layer on the canvas: a 720-wide layer on a 1080-wide canvas gets an x offset
        // of 180.
        float picSetX = (getCanvasWidth() - gpuLayer.getWidth()) / 2.0f;
        float picSetY = (getCanvasHeight() - gpuLayer.getHeight()) / 2.0f;
        gpuLayer.setOffsetX(picSetX);
        gpuLayer.setOffsetY(picSetY);
        // The layer starts at the possibly shifted start, so the early start is visible.
        gpuLayer.setStartTime(startTime);
        gpuLayer.addAnimation(effect);
    }

    @Override
    protected void buildLayers(List<ImageFilter> topLayers, List<ImageFilter> bottomLayers) {
        // Must be loaded before addTextLayers and buildQuoteLayer, which both read the first item.
        textItems = ShortThemeManager.getInstance().getTextItems(getKeyThemeId());

        effectGroup = new OesAnimatedFilter();
        picGroup = new AnimatedTextureFilter();
        overlayFilter = new SwitchableEffectFilter();
        overlayFilter.setEnabled(false);

        // The clip groups are added first, then the light layer and the overlay, then the per-clip
        // decorations, with the text appended last.
        topLayers.add(effectGroup);
        topLayers.add(picGroup);

        final int n = getClips().size();
        topLayers.add(buildLightLayer());
        topLayers.add(overlayFilter);
        for (int i = 0; i < n; i++) {
            MediaClip editInfo = getClips().get(i);
            boolean isPic = editInfo.isImage();

            // Each clip's layer joins the picture group or the video group by media kind,
            // regardless of its scene type.
            GpuLayer gpuLayer = createClipLayer(i, GPUImageScaleType.FULL);
            if (isPic) {
                picGroup.addLayer(gpuLayer);
            } else {
                effectGroup.addLayer(gpuLayer);
            }

            KeyThemeFunctionType type = editInfo.getThemeType();

            switch (type) {
                case PunkSceneHead:
                    topLayers.add(buildHeadLayer(i));
                    topLayers.add(buildGlitchLayer(i));
                    break;
                case PunkSceneEffect1:
                    topLayers.add(buildEffect1Layer(i));
                    topLayers.add(buildTransition1Layer(i));
                    break;
                case PunkSceneEffect2:
                    topLayers.add(buildEffect2Layer(i));
                    topLayers.add(buildTransition2Layer(i));
                    break;
                case PunkSceneEffectPic1:
                case PunkSceneEffectPic2:
                case PunkSceneEffectPic3:
                case PunkSceneEffectPic4:
                    // addPicEffect runs before the layer's times are read because it sets the
                    // start time and may extend the end. Each later picture clip replaces the
                    // overlay's range, so the last one processed wins.
                    overlayFilter.setEnabled(true);
                    addPicEffect(i, type, gpuLayer);
                    overlayFilter.setTimeRange(gpuLayer.getStartTime(), gpuLayer.getEndTime());
                    break;
                default:
                    break;
            }
        }

        // Text layers are built into bottomLayers and then also appended to topLayers.
        addTextLayers(bottomLayers);
        topLayers.addAll(bottomLayers);
    }

    @Override
    protected void addTextLayers(List<ImageFilter> textLayers) {
        // The title wrap width is 90% of the screen width, or 1.3 times the player surface width
        // when that surface is available.
        int newWidthP = (int) (DensityUtils.getScreenWidth(WowApplication.getApplication()) * 0.9f);

        if (VideoPlayerFragment.surfaceRef.get() != null) {
            newWidthP = (int) (VideoPlayerFragment.surfaceRef.get().getWidth() * 1.3);
        }

        TextThemeData textItem = textItems.get(0);
        // The karaoke length is the first clip's duration divided by 1000, less 200, with a floor
        // of 3000. A duration of 2,500,000 gives 2300, which is raised to 3000.
        long duration = getClips().get(0).getVideoInfo().getDuration() / 1000 - 200;
        if (duration < 3000) {
            duration = 3000;
        }

        KaraokeTextFilter.Builder builder = KaraokeTextFilter.builder();
        builder.setSize(getCanvasWidth(), getCanvasHeight());
        builder.setTypeface(ShortThemeManager.getInstance().getTypeface(getKeyThemeId(), textItem.getFont(), textItem.getFontPath()));
        builder.setText(ShortThemeManager.getInstance().resolveText(getKeyThemeId(), textItem.getText(), textItem.getDefaultText()));
        builder.setTextColor(textItem.getTextColor());
        builder.setShadowColor(Color.parseColor(""));
        builder.setTextSize(24);
        builder.setMaxWidth(newWidthP);
        builder.setDuration(duration);

        KaraokeTextFilter filter = builder.build(WowApplication.getApplication());
        // The filter's end time becomes totalDuration, which the quote layer reads later.
        totalDuration = filter.getEndTime();

        // Publishes the full-show window as end - 2800 to end - 200, so an end of 5000 gives 2200
        // to 4800.
        PunkThemeInfo.updateTextShowTime((int) (totalDuration - 2800), (int) (totalDuration - 200));

        RectF rectFL;
        // If the text has no measured width, a 200 by 160 box centered on the canvas is used as
        // its bounds.
        if (filter.getBounds().width() == 0) {
            rectFL = new RectF(getCanvasWidth() / 2.0F - 100, getCanvasHeight() / 2.0F - 80, getCanvasWidth() / 2.0F + 100, getCanvasHeight() / 2.0F + 80);
        } else {
            rectFL = filter.getBounds();
        }

        setTextRect(textItem, rectFL);
        textLayers.add(filter);
        // The quotes are built after totalDuration is set, because their time range depends on it.
        textLayers.add(buildQuoteLayer(filter.getLines()));
    }
}
