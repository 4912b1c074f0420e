/*
 * Holds one text style or sticker. The constructor and writeToParcel move its fields through a
 * Parcel in one fixed order, and the Parcel constructor reads them back in that same order. Its
 * bitmap is never written, so a bean read back from a Parcel has no bitmap. The style fields start
 * at visible defaults: white text, no stroke, no shadow, a transparent background, full opacity
 * and centred text. clone gives each copy its own colour arrays, so a style panel can change a
 * copy without changing the bean it came from.
 */
package com.video.master.function.edit.text.bean;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;

import com.video.master.wowhttp.DownloadState;

import java.util.Arrays;

/**
 * A text style or sticker of the editor: where its file or font comes from (category, file,
 * download), how its preview shows, and the text's look (colours, stroke, shadow, background,
 * alignment, spacing, alpha) that the style panels edit. Its bitmaps are not parcelled.
 */
public class TextBean implements Cloneable, Parcelable {
    private long id;
    private String name;
    private String key;
    private String text;
    private String resource;
    private String type;
    private int resId;
    private int iconResId;
    private long categoryId;
    private String categoryName;
    private String fileName;
    private String filePath;
    /**
     * The default suffix for a downloaded font file, kept unless a caller sets another.
     */
    private String fileSuffix = ".ttf";
    private String fontName;
    private String fontPath;
    private String fontFileName;
    private String downloadUrl;
    private long downloadId;
    /**
     * Goes into the Parcel as its ordinal, written last and read last.
     */
    private DownloadState downloadState = DownloadState.STATE_INITIAL;
    private int downloadProgress;
    private String previewUrl;
    private String imageUrl;
    /**
     * One field serves as both the preview bitmap and the rendered bitmap, so setting either one
     * replaces the other.
     */
    private Bitmap bitmap;
    private int width;
    private int height;
    private float size;
    /**
     * The views read index 0 of this array and of strokeColors. Each array therefore needs at
     * least one element before the bean is drawn, and clone needs both arrays to be non-null.
     */
    private int[] textColors = {Color.WHITE};
    private int[] strokeColors = {Color.TRANSPARENT};
    private float strokeWidth;
    private int shadowColor = Color.TRANSPARENT;
    private float shadowRadius;
    private int backgroundColor = Color.TRANSPARENT;
    private float alpha = 1f;
    /**
     * Gravity.CENTER centres the text both ways in the view that shows it.
     */
    private int gravity = Gravity.CENTER;
    private float letterSpace;
    /**
     * TextStickerContent applies this only when it is above 0. At 0 the view keeps its own line
     * spacing.
     */
    private float lineHeight;
    private boolean vertical;

    public TextBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one
     * method, or moved in one, must change in the other too, or every later value is read into the
     * wrong field.
     */
    protected TextBean(Parcel in) {
        id = in.readLong();
        name = in.readString();
        key = in.readString();
        text = in.readString();
        resource = in.readString();
        type = in.readString();
        resId = in.readInt();
        iconResId = in.readInt();
        categoryId = in.readLong();
        categoryName = in.readString();
        fileName = in.readString();
        filePath = in.readString();
        fileSuffix = in.readString();
        fontName = in.readString();
        fontPath = in.readString();
        fontFileName = in.readString();
        downloadUrl = in.readString();
        downloadId = in.readLong();
        downloadProgress = in.readInt();
        previewUrl = in.readString();
        imageUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
        size = in.readFloat();
        // createIntArray gives back whatever writeIntArray wrote, including a null array.
        textColors = in.createIntArray();
        strokeColors = in.createIntArray();
        strokeWidth = in.readFloat();
        shadowColor = in.readInt();
        shadowRadius = in.readFloat();
        backgroundColor = in.readInt();
        alpha = in.readFloat();
        gravity = in.readInt();
        letterSpace = in.readFloat();
        lineHeight = in.readFloat();
        vertical = in.readByte() != 0;
        // Looks the state up by its position in the enum. If the enum's constants are reordered
        // between writing and reading, the bean comes back with another state. An index outside
        // the enum throws ArrayIndexOutOfBoundsException.
        downloadState = DownloadState.values()[in.readInt()];
    }

    /**
     * The bitmap is left out because only the fields below are written. The state goes last as an
     * ordinal, so it must not be null here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(key);
        dest.writeString(text);
        dest.writeString(resource);
        dest.writeString(type);
        dest.writeInt(resId);
        dest.writeInt(iconResId);
        dest.writeLong(categoryId);
        dest.writeString(categoryName);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(fileSuffix);
        dest.writeString(fontName);
        dest.writeString(fontPath);
        dest.writeString(fontFileName);
        dest.writeString(downloadUrl);
        dest.writeLong(downloadId);
        dest.writeInt(downloadProgress);
        dest.writeString(previewUrl);
        dest.writeString(imageUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(size);
        dest.writeIntArray(textColors);
        dest.writeIntArray(strokeColors);
        dest.writeFloat(strokeWidth);
        dest.writeInt(shadowColor);
        dest.writeFloat(shadowRadius);
        dest.writeInt(backgroundColor);
        dest.writeFloat(alpha);
        dest.writeInt(gravity);
        dest.writeFloat(letterSpace);
        dest.writeFloat(lineHeight);
        dest.writeByte((byte) (vertical ? 1 : 0));
        dest.writeInt(downloadState.ordinal());
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written values is a file descriptor.
        return 0;
    }

    /**
     * Android's Parcelable machinery uses this field to rebuild beans and arrays of beans through
     * the Parcel constructor.
     */
    public static final Creator<TextBean> CREATOR = new Creator<TextBean>() {
        @Override
        public TextBean createFromParcel(Parcel in) {
            return new TextBean(in);
        }

        @Override
        public TextBean[] newArray(int size) {
            return new TextBean[size];
        }
    };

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

    /** The kind of sticker ("collage" for a photo of the collage). */
    public String getType() {
        return type;
    }

    public void setType(String type) {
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

    /**
     * Returns the same value as getFilePath.
     */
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

    /**
     * Writes downloadProgress, the value that getDownloadProgress returns and that goes into the
     * Parcel.
     */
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

    /** The style drawn as the font list shows it: the same image as {@link #getBitmap()}. */
    public Bitmap getPreviewBitmap() {
        return bitmap;
    }

    /**
     * Writes the shared bitmap field, which getBitmap also returns.
     */
    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.bitmap = previewBitmap;
    }

    /** The style drawn for the theme text page's font list: its preview, which that list shows. */
    public void setIconBitmap(Bitmap iconBitmap) {
        // Goes through setPreviewBitmap, so it replaces the shared bitmap as well.
        setPreviewBitmap(iconBitmap);
    }

    /** The rendered text or sticker image. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Writes the shared field, which changes the preview bitmap too.
     */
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

    /** Opacity of the text, 0 to 1. */
    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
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
        // Compares the id, then the colour arrays element by element with Arrays.equals, then the
        // stroke and shadow values by exact equality. For example, two beans with id 5 whose
        // textColors are separate arrays each holding white still match. Name, text, size, alpha,
        // gravity and spacing are not compared, so two beans that differ only in those values
        // count as the same style.
        return other != null && id == other.id
                && Arrays.equals(textColors, other.textColors)
                && Arrays.equals(strokeColors, other.strokeColors)
                && strokeWidth == other.strokeWidth
                && shadowColor == other.shadowColor
                && shadowRadius == other.shadowRadius;
    }

    /**
     * Object.clone copies every field as it is, which means the copy shares the bitmap and the
     * strings. The colour arrays are then cloned, so the setters that replace them, or any edit to
     * their elements, reach only one bean.
     */
    @Override
    public TextBean clone() {
        try {
            TextBean copy = (TextBean) super.clone();
            copy.textColors = textColors.clone();
            copy.strokeColors = strokeColors.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch does not run.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the same deep-enough copy as clone.
     */
    public TextBean copy() {
        return clone();
    }
}
