/*
 * Makes a sticker whose content view is a TextStickerContent. Each style setter restyles that view
 * right away. setTextBean gives the bean to the content view and skips the parent's image
 * decoding, so this widget never has animation frames. The stroke setters and setVertical read the
 * stored bean, so setTextBean must be called before them. Only setVertical writes anything back
 * into the bean.
 */
package com.video.master.function.edit.text.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.video.master.function.edit.text.bean.TextBean;

/**
 * A text sticker over the editor's preview: a {@link TextStickerWidget} whose content is the text
 * itself, which the text style panels restyle while it is edited.
 */
public class TextEditStickerWidget extends TextStickerWidget {
    private final TextStickerContent content;

    public TextEditStickerWidget(Context context, AttributeSet attrs) {
        // Makes the content first, so that the same instance goes to the parent's view tree and
        // into this class's own field.
        this(context, attrs, new TextStickerContent(context));
    }

    private TextEditStickerWidget(Context context, AttributeSet attrs, TextStickerContent content) {
        super(context, attrs, content);
        this.content = content;
    }

    @Override
    public void setTextBean(TextBean bean) {
        // Does not call the parent's version, so no files are decoded and the frame list stays
        // empty. As a result, the parent's export takes the path for a still sticker.
        textBean = bean;
        content.setTextBean(bean);
    }

    public void setTextTypeface(TextBean bean) {
        content.setTypeface(TextStickerContent.loadTypeface(bean));
    }

    public void setTextColor(int color) {
        content.setTextColor(color);
    }

    public void setStrokeColor(int color) {
        // The width comes from the bean, not from the view. A width set earlier with
        // setStrokeWidth is not in the bean, so this call drops back to the bean's width.
        content.setStroke(color, textBean.getStrokeWidth());
    }

    public void setStrokeWidth(float width) {
        content.setStroke(textBean.getStrokeColors()[0], width);
    }

    public void setShadowColor(int color) {
        // Keeps the view's current radius and offsets the shadow by 0 in both directions.
        content.setShadowLayer(content.getShadowRadius(), 0, 0, color);
    }

    public void setShadowRadius(float radius) {
        content.setShadowLayer(radius, 0, 0, content.getShadowColor());
    }

    public void setContentAlpha(float alpha) {
        content.setAlpha(alpha);
    }

    public void setContentBackground(int color) {
        content.setBackgroundColor(color);
    }

    public void setContentGravity(int gravity) {
        content.setGravity(gravity);
    }

    public void setContentLetterSpace(float letterSpace) {
        content.setLetterSpacing(letterSpace);
    }

    public void setContentLineHeight(float lineHeight) {
        // Passes the value as extra line spacing and keeps the multiplier at 1.
        content.setLineSpacing(lineHeight, 1f);
    }

    public float getContentLineHeight() {
        return content.getLineSpacingExtra();
    }

    /** Vertical text: one character a line. */
    public void setVertical(boolean vertical) {
        textBean.setVertical(vertical);
        CharSequence text = textBean.getText() == null ? "" : textBean.getText();
        if (vertical) {
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                // Puts a line break before every character except the first. For example, "abc"
                // becomes "a\nb\nc". An empty or null text gives an empty string.
                lines.append(i == 0 ? "" : "\n").append(text.charAt(i));
            }
            text = lines;
        }
        content.setText(text);
    }

    public void setVisible(boolean visible) {
        // INVISIBLE hides the sticker but keeps its place in the layout, unlike GONE.
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
