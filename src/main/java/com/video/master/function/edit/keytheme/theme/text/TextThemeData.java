package com.video.master.function.edit.keytheme.theme.text;

import android.graphics.RectF;

import com.video.master.function.edit.text.bean.TextBean;

import java.util.List;

/**
 * One editable text of a short theme (a title, a subtitle...): its default text and look as the
 * theme's info declares them, what the user typed and picked (colour, font), the limits of the
 * input dialog, and a saved copy of the edit that a cancel goes back to.
 */
public class TextThemeData {
    private int id;
    private String text;
    private String defaultText;
    private int textColor;
    private float textSize;
    private String fontName;
    private String fontPath;
    private int maxLength = Integer.MAX_VALUE;
    private int maxLines = 1;
    private TextBean textBean;
    private int typefacePosition;
    private String savedText;
    private int savedTextColor;
    private String savedFontPath;
    private TextBean savedTextBean;
    private final RectF rect = new RectF();

    public static TextItemBuilder builder() {
        return new TextItemBuilder();
    }

    public static TextItemBuilder newBuilder() {
        return new TextItemBuilder();
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The theme's own text, shown while the user has typed none. */
    public String getDefaultText() {
        return defaultText;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    /** The font file's name in the theme's folder. */
    public String getFontName() {
        return fontName;
    }

    public String getFont() {
        return fontName;
    }

    /** A font picked by the user, which replaces the theme's. */
    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public int getInputMaxLength() {
        return maxLength;
    }

    public int getInputMaxLines() {
        return maxLines;
    }

    /** Where the theme draws this text on the video frame (px); empty until it is drawn. */
    public RectF getRect() {
        return rect;
    }

    public TextBean getTextBean() {
        return textBean;
    }

    public void setTextBean(TextBean textBean) {
        this.textBean = textBean;
    }

    /** The picked font's place in the font list of the theme's text page. */
    public void setTypefacePosition(int typefacePosition) {
        this.typefacePosition = typefacePosition;
    }

    public int getTypefacePosition() {
        return typefacePosition;
    }

    public String getSavedText() {
        return savedText;
    }

    public void setSavedText(String savedText) {
        this.savedText = savedText;
    }

    public int getSavedTextColor() {
        return savedTextColor;
    }

    public void setSavedTextColor(int savedTextColor) {
        this.savedTextColor = savedTextColor;
    }

    public String getSavedFontPath() {
        return savedFontPath;
    }

    public void setSavedFontPath(String savedFontPath) {
        this.savedFontPath = savedFontPath;
    }

    public TextBean getSavedTextBean() {
        return savedTextBean;
    }

    public void setSavedTextBean(TextBean savedTextBean) {
        this.savedTextBean = savedTextBean;
    }

    /**
     * Builds a theme text; its text is also its default text, and its text and colour are the saved
     * copy that a cancel before any confirmed edit goes back to.
     */
    public static class TextItemBuilder {
        private final TextThemeData data = new TextThemeData();

        public void setId(int id) {
            data.id = id;
        }

        public void setText(String text) {
            data.text = text;
            data.defaultText = text;
            data.savedText = text;
        }

        public void setTextColor(int color) {
            data.textColor = color;
            data.savedTextColor = color;
        }

        public void setColor(int color) {
            data.textColor = color;
            data.savedTextColor = color;
        }

        public void setTextSize(float size) {
            data.textSize = size;
        }

        public void setFontName(String fontName) {
            data.fontName = fontName;
        }

        public void setFont(String fontName) {
            data.fontName = fontName;
        }

        public void setTypeface(String fontName) {
            data.fontName = fontName;
        }

        public void setMaxLength(int maxLength) {
            data.maxLength = maxLength;
        }

        public void setMaxLines(int maxLines) {
            data.maxLines = maxLines;
        }

        public void addTo(List<TextThemeData> list) {
            list.add(data);
        }
    }
}
