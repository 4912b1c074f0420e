package com.video.master.function.edit.keytheme.theme.text;

import com.video.master.function.edit.text.bean.TextBean;

/**
 * The theme text's font panel: an edit started (the text item saves its state), was cancelled
 * (no bean: the saved state comes back) or was confirmed (bean, list position, colour, text).
 */
public class TextFontConfirmEvent {
    private final TextBean textBean;
    private final int typefacePosition;
    private final int textColor;
    private final String text;
    private final boolean editStarted;

    public TextFontConfirmEvent(TextBean textBean, int typefacePosition, int textColor, String text) {
        this(textBean, typefacePosition, textColor, text, false);
    }

    public TextFontConfirmEvent(TextBean textBean, int typefacePosition, int textColor, String text, boolean editStarted) {
        this.textBean = textBean;
        this.typefacePosition = typefacePosition;
        this.textColor = textColor;
        this.text = text;
        this.editStarted = editStarted;
    }

    public TextBean getTextBean() {
        return textBean;
    }

    public int getTypefacePosition() {
        return typefacePosition;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getText() {
        return text;
    }

    public boolean isEditStarted() {
        return editStarted;
    }
}
