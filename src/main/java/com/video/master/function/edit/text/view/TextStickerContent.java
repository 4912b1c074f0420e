package com.video.master.function.edit.text.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.video.master.function.edit.text.bean.TextBean;

import java.io.File;

/**
 * The text of a text sticker drawn in a {@link TextBean}'s style: font, colour, stroke (drawn
 * under the fill), shadow, background, alignment, letter and line spacing, and opacity.
 * {@link #getBitmap()} renders it for the style list and the export.
 */
public class TextStickerContent extends TextView {
    private int strokeColor;
    private float strokeWidth;
    private boolean drawingStroke;

    public TextStickerContent(Context context) {
        super(context);
        setIncludeFontPadding(false);
    }

    /** Takes the bean's text and style. */
    public void setTextBean(TextBean bean) {
        if (bean.getText() != null) {
            setText(bean.getText());
        }
        if (bean.getSize() > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, bean.getSize());
        }
        setTypeface(loadTypeface(bean));
        setTextColor(bean.getTextColors()[0]);
        strokeColor = bean.getStrokeColors()[0];
        strokeWidth = bean.getStrokeWidth();
        setShadowLayer(bean.getShadowRadius(), 0, 0, bean.getShadowColor());
        setBackgroundColor(bean.getBackgroundColor());
        setGravity(bean.getGravity());
        setLetterSpacing(bean.getLetterSpace());
        if (bean.getLineHeight() > 0) {
            setLineSpacing(bean.getLineHeight(), 1f);
        }
        setAlpha(bean.getAlpha());
        invalidate();
    }

    /** The bean's font file, or the default font when it has none on the device. */
    static Typeface loadTypeface(TextBean bean) {
        String path = bean.getFilePath();
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            try {
                return Typeface.createFromFile(path);
            } catch (RuntimeException e) {
                // a damaged font file: the default font shows
            }
        }
        return Typeface.DEFAULT;
    }

    public void setStroke(int color, float width) {
        strokeColor = color;
        strokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0 && !drawingStroke) {
            int fill = getCurrentTextColor();
            Paint paint = getPaint();
            drawingStroke = true;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(fill);
            drawingStroke = false;
        }
        super.onDraw(canvas);
    }

    /** The text drawn at its natural size (at least 1 x 1). */
    public Bitmap getBitmap() {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        int w = Math.max(1, getMeasuredWidth());
        int h = Math.max(1, getMeasuredHeight());
        layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
