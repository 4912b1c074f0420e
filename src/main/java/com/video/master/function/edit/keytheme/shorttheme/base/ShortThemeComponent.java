package com.video.master.function.edit.keytheme.shorttheme.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.SparseArray;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.keytheme.theme.ThemeFrameComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.text.TextThemeData;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.gpuimage.util.BitmapTextureUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A short theme (one-key theme with titles the user edits): builds the theme's clip layers and
 * its text layers on a canvas of the theme model's size, keeps each text's layer and place so that
 * an edited text is drawn again (refresh) and a tap on it finds it. Design sizes are given for a
 * canvas 720 wide and scaled to the real one.
 */
public abstract class ShortThemeComponent extends ThemeFrameComponent {

    /** The width that the themes' design sizes are given for. */
    private static final float DESIGN_WIDTH = 720f;

    protected List<TextThemeData> textDataList = new ArrayList<>();
    protected int canvasWidth;
    protected int canvasHeight;
    protected int frameWidth;
    protected int outputWidth;
    protected int outputHeight;

    private final SparseArray<GpuLayer> textLayers = new SparseArray<>();

    public ShortThemeComponent(int themeId, ThemeModel themeModel) {
        super(themeId, themeModel);
        measure();
    }

    /** Fills layers with the theme's layers (text layers among them) and textLayers with its texts. */
    protected abstract void buildLayers(List<ImageFilter> layers, List<ImageFilter> textLayers);

    protected abstract void addTextLayers(List<ImageFilter> textLayers);

    private void measure() {
        canvasWidth = getThemeModel().getWidth();
        canvasHeight = getThemeModel().getHeight();
        frameWidth = canvasWidth;
        outputWidth = canvasWidth;
        outputHeight = canvasHeight;
    }

    @Override
    protected List<ImageFilter> defaultEffects() {
        measure();
        textDataList = ShortThemeManager.getInstance().getTextItems(getThemeId());
        textLayers.clear();
        List<ImageFilter> layers = new ArrayList<>();
        buildLayers(layers, new ArrayList<ImageFilter>());
        return layers;
    }

    /**
     * Draws each text layer again from its text as it stands now, and has the picture drawn again:
     * the renderer lets the texture of the text drawn before go and makes one from the new bitmap.
     */
    public void refresh(GPUImage gpuImage, FilterGroup group) {
        for (int i = 0; i < textLayers.size(); i++) {
            TextThemeData data = ShortThemeManager.getInstance().getTextTheme(textLayers.keyAt(i));
            if (data != null) {
                GpuLayer layer = textLayers.valueAt(i);
                layer.setBitmap(createTextBitmap(data));
                if (gpuImage != null) {
                    gpuImage.runOnGlThread(() -> {
                        GLES20.glDeleteTextures(1, new int[]{layer.getTextureId()}, 0);
                        layer.setTextureId(BitmapTextureUtils.NO_TEXTURE);
                    });
                }
            }
        }
        if (gpuImage != null) {
            gpuImage.requestRender();
        }
    }

    public int getKeyThemeId() {
        return getThemeId();
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public int getViewWidth() {
        return canvasWidth;
    }

    public int getViewHeight() {
        return canvasHeight;
    }

    /** A design size (for a canvas 720 wide) on this canvas. */
    public float scaleSize(float size) {
        return canvasWidth <= 0 ? size : size * canvasWidth / DESIGN_WIDTH;
    }

    public float scaleDimension(float size) {
        return scaleSize(size);
    }

    public List<MediaClip> getClips() {
        return getVideoInfoList();
    }

    public long getClipStartTime(int index) {
        return getStartTime(index);
    }

    public long getFrameStartTime(int index) {
        return getStartTime(index);
    }

    /** The last instant of the clip on the theme's timeline. */
    public long getClipEndTime(int index) {
        return getStartTime(index) + getFrameDuration(index);
    }

    public GpuLayer createClipLayer(int index, GPUImageScaleType scaleType) {
        return generateFrameGlImageView(index, scaleType);
    }

    private boolean isLast(int index) {
        return index >= getVideoInfoList().size() - 1;
    }

    /** A clip after the first comes in over the one before it. */
    public boolean hasTransitionIn(int index) {
        return index > 0 && index < getVideoInfoList().size();
    }

    public boolean hasFadeIn(int index) {
        return hasTransitionIn(index);
    }

    public boolean shouldFadeIn(int index) {
        return hasTransitionIn(index);
    }

    /** A clip before the last goes out under the next one. */
    public boolean hasTransitionOut(int index) {
        return index >= 0 && !isLast(index);
    }

    /** A clip is held longer when a picture, which comes in early, follows it. */
    public boolean shouldExtendClip(int index) {
        return hasTransitionOut(index) && getVideoInfoList().get(index + 1).isImage();
    }

    /** The text's bitmap at its own size: the user's text (or the default) in its colour and font. */
    public Bitmap createTextBitmap(TextThemeData data) {
        return renderScaledTextBitmap(0, data, 1f);
    }

    public Bitmap renderTextBitmap(TextThemeData data) {
        return createTextBitmap(data);
    }

    /**
     * The text's bitmap at its size times scale, the lines centred; where maxWidth is above 0 the
     * text is made smaller until the widest line fits in it.
     */
    public Bitmap renderScaledTextBitmap(int maxWidth, TextThemeData data, float scale) {
        ShortThemeManager manager = ShortThemeManager.getInstance();
        String text = manager.resolveText(getThemeId(), data.getText(), data.getDefaultText());
        String[] lines = (text == null ? "" : text).split("\n");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(manager.getTypeface(getThemeId(), data.getFontName(), data.getFontPath()));
        paint.setColor(data.getTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.max(1f, data.getTextSize() * scale));
        float width = widest(paint, lines);
        while (maxWidth > 0 && width > maxWidth && paint.getTextSize() > 1f) {
            paint.setTextSize(paint.getTextSize() * 0.9f);
            width = widest(paint, lines);
        }
        float lineHeight = paint.getFontSpacing();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(width)),
                Math.max(1, (int) Math.ceil(lineHeight * lines.length)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float baseline = -paint.ascent();
        for (String line : lines) {
            canvas.drawText(line, bitmap.getWidth() / 2f, baseline, paint);
            baseline += lineHeight;
        }
        return bitmap;
    }

    private static float widest(Paint paint, String[] lines) {
        float width = 0f;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        return width;
    }

    /** Where the text shows on the canvas, so that a tap there picks it. */
    public void setTextRect(TextThemeData data, RectF rect) {
        if (data != null && data.getRect() != null && rect != null) {
            data.getRect().set(rect);
        }
    }

    public void applyTextBounds(TextThemeData data, RectF rect) {
        setTextRect(data, rect);
    }

    /** The layer shows the text: it is drawn again when the text changes, and its place is kept. */
    public void bindTextLayer(TextThemeData data, GpuLayer layer) {
        if (data == null || layer == null) {
            return;
        }
        textLayers.put(data.getId(), layer);
        setTextRect(data, new RectF(layer.getX(), layer.getY(),
                layer.getX() + layer.getWidth(), layer.getY() + layer.getHeight()));
    }

    public void bindTextData(TextThemeData data, GpuLayer layer) {
        bindTextLayer(data, layer);
    }
}
