/*
 * Widens letter spacing by inserting a non-breaking space after characters and scaling those
 * spaces with ScaleXSpan by (spacingLevel + 1) / 10. It can also load a typeface from an asset
 * path when attached. setText keeps the caller's text in currentText, and getText returns that
 * text rather than the padded copy shown on screen. With spacingLevel 0, text goes straight to the
 * TextView.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.video.master.StyleableAttrs;

/**
 * 可以调整水平方向字体间隔的TextView类
 * 同时支持自定义字体
 */

public class HorizontalSpaceTextView extends AppCompatTextView {
    private int spacingLevel;
    private String fontAssetPath;
    private Context context;
    private CharSequence currentText;

    public HorizontalSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.HorizontalSpaceTextView);
        // Attribute 0 is the spacing level and attribute 1 is an asset font path; the text from
        // XML is reformatted here, read through super.getText() because getText is overridden.
        spacingLevel = array.getInteger(0, 0);
        fontAssetPath = array.getString(1);
        this.context = context;
        array.recycle();

        if (!TextUtils.isEmpty(super.getText()) && spacingLevel != 0) {
            applyCharacterSpacing(super.getText().toString());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!TextUtils.isEmpty(fontAssetPath)) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetPath);
            setTypeface(typeface);
        }
    }

    private void applyCharacterSpacing(String text) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            s.append(text.charAt(i));
            //过滤最后一个字符
            if (i + 1 < text.length() && !isPrintableChar(text.charAt(i))) {
                s.append("\u00A0");
            }
        }

        SpannableString finalText = new SpannableString(s.toString());
        if (s.toString().length() > 1) {
            for (int i = 1; i < s.toString().length(); i = i + 2) {
                if (s.toString().toCharArray()[i] == '\u00A0') {
                    finalText.setSpan(new ScaleXSpan((spacingLevel + 1) / 10f), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);

    }

    @Override
    public CharSequence getText() {
        return currentText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null text is logged and ignored, so the current text and currentText stay unchanged.
        if (text == null) {
            Log.e("HorizontalSpaceTextView", "setText: text is NULL");
            return;
        }
        this.currentText = text;
        if (spacingLevel != 0) {
            applyCharacterSpacing(text.toString());
        } else {
            super.setText(text, type);
        }

    }

    private boolean isPrintableChar(char c) {
        // This returns true for control characters other than NUL, tab, LF and CR, and for U+D800
        // to U+DFFF and U+FFFE to U+FFFF; the final range test always holds for a char.
        return c != '\0' && c != '\t' && c != '\n' && c != '\r' && (c < ' ' || c > '\ud7ff')
                && (c < '\ue000' || c > '\ufffd') && (c < 65536 || c > 1114111);
    }
}
