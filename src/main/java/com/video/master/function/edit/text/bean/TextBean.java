package com.video.master.function.edit.text.bean;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;

import com.video.master.wowhttp.DownloadState;

import java.util.Arrays;

/**
 * A text style or sticker of the editor: where its file or font comes from (category, file,
 * download), how its preview shows, and the text's look (colours, stroke, shadow, background,
 * alignment, spacing, alpha) that the style panels edit.
 */
public class TextBean implements Cloneable {
    private long id;
    private String name;
    private String key;
    private String text;
    private String resource;
    private int type;
    private int resId;
    private int iconResId;
    private long categoryId;
    private String categoryName;
    private String fileName;
    private String filePath;
    private String fileSuffix = ".ttf";
    private String fontName;
    private String fontPath;
    private String fontFileName;
    private String downloadUrl;
    private long downloadId;
    private DownloadState downloadState = DownloadState.STATE_INITIAL;
    private int downloadProgress;
    private String previewUrl;
    private String imageUrl;
    private Bitmap previewBitmap;
    private Bitmap iconBitmap;
    private Bitmap bitmap;
    private int width;
    private int height;
    private float size;
    private int[] textColors = {Color.WHITE};
    private int[] strokeColors = {Color.TRANSPARENT};
    private float strokeWidth;
    private int shadowColor = Color.TRANSPARENT;
    private float shadowRadius;
    private int backgroundColor = Color.TRANSPARENT;
    private int alpha = 255;
    private int gravity = Gravity.CENTER;
    private float letterSpace;
    private float lineHeight;
    private boolean vertical;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Name of the sticker's resource, as the statistics report it. */
    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPath() {
        return filePath;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public String getFontFileName() {
        return fontFileName;
    }

    public void setFontFileName(String fontFileName) {
        this.fontFileName = fontFileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setProgress(int progress) {
        this.downloadProgress = progress;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    /** The rendered text or sticker image. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Text size. */
    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public int[] getTextColors() {
        return textColors;
    }

    public void setTextColors(int[] textColors) {
        this.textColors = textColors;
    }

    public int[] getStrokeColors() {
        return strokeColors;
    }

    public void setStrokeColors(int[] strokeColors) {
        this.strokeColors = strokeColors;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public float getLetterSpace() {
        return letterSpace;
    }

    public void setLetterSpace(float letterSpace) {
        this.letterSpace = letterSpace;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    /** Same font, colours, stroke and shadow: the style list marks this one as picked. */
    public boolean isSameStyle(TextBean other) {
        return other != null && id == other.id
                && Arrays.equals(textColors, other.textColors)
                && Arrays.equals(strokeColors, other.strokeColors)
                && strokeWidth == other.strokeWidth
                && shadowColor == other.shadowColor
                && shadowRadius == other.shadowRadius;
    }

    @Override
    public TextBean clone() {
        try {
            TextBean copy = (TextBean) super.clone();
            copy.textColors = textColors.clone();
            copy.strokeColors = strokeColors.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public TextBean copy() {
        return clone();
    }
}
