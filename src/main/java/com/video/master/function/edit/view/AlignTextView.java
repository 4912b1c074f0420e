/*
 * When the text is a plain String, draws each laid-out line itself and spreads its characters so
 * the line fills the width between the paddings. The last line is left as is, unless the justify
 * attribute is on and the layout has only one line, in which case that line is stretched too. Any
 * other CharSequence, such as styled text, falls back to normal TextView drawing.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.video.master.StyleableAttrs;

// A text view that justifies its lines by spreading the characters across the available width
public class AlignTextView extends SpecifiedLightTextView {
    private boolean mIsJustfiled = false;

    private void init(Context context, AttributeSet attrs) {
        // Attribute index 0 holds the justify flag; it applies only when the layout has exactly
        // one line.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.AlignTextView);
        mIsJustfiled = typedArray.getBoolean(0, false);
        typedArray.recycle();
        // onDraw draws with getPaint() directly, so the override below copies the current text
        // colour into that paint.
        setTextColor(getCurrentTextColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String str;
        CharSequence text = getText();
        if (text instanceof String) {
            str = (String) text;
        } else {
            super.onDraw(canvas);
            return;
        }
        Layout layout = getLayout();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineBaseline = getPaddingTop() + layout.getLineBaseline(i);
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            if (mIsJustfiled && layout.getLineCount() == 1) {
                drawJustifiedLine(canvas, str.substring(lineStart, lineEnd), lineBaseline,
                        StaticLayout.getDesiredWidth(str, lineStart, lineEnd, getPaint()));
            } else {
                // The final line is drawn unstretched from its start offset to the end of the
                // string, and the loop ends there.
                if (i == layout.getLineCount() - 1) {
                    canvas.drawText(str.substring(lineStart), getPaddingLeft(), lineBaseline, getPaint());
                    return;
                }
                drawJustifiedLine(canvas, str.substring(lineStart, lineEnd), lineBaseline,
                        StaticLayout.getDesiredWidth(str, lineStart, lineEnd, getPaint()));
            }
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        getPaint().setColor(color);
    }

    private void drawJustifiedLine(Canvas canvas, String line, int baseline, float textWidth) {
        if (line.length() < 1) {
            return;
        }

        float startX = getPaddingLeft();
        // A line ending in '\n' closes a paragraph and is drawn unstretched, as is a line with a
        // single code point, where gapNum is 0.
        final int endsWithNewLine = (((line.charAt(line.length() - 1) == '\n') ? 1 : 0));
        final int gapNum = line.codePointCount(0, line.length()) - endsWithNewLine - 1;
        if (endsWithNewLine == 0 && gapNum != 0) {
            // The spare width is shared evenly between code points; for width 300, no padding,
            // text width 240 and 5 code points, each of the 4 gaps is 15px.
            final float gapWidth = ((float) getMeasuredWidth() - textWidth - (float) getPaddingLeft() - (float) getPaddingRight()) / (float) gapNum;

            // The loop steps by code point, so a surrogate pair is measured and drawn as one
            // glyph.
            for (int i = 0; i < line.length(); i = line.offsetByCodePoints(i, 1)) {
                String s = line.substring(i, line.offsetByCodePoints(i, 1));
                textWidth = StaticLayout.getDesiredWidth(s, getPaint());
                canvas.drawText(s, startX, baseline, getPaint());
                startX += (textWidth + gapWidth);
            }
        } else {
            canvas.drawText(line, startX, baseline, getPaint());
        }
    }

    public AlignTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlignTextView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init(context, attrs);
    }
}
