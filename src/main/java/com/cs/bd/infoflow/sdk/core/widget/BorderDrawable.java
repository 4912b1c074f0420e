package com.cs.bd.infoflow.sdk.core.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A row's divider lines: a line of the given width and colour along the top and/or bottom edge. */
public class BorderDrawable extends Drawable {
    private final Paint paint = new Paint();
    private final int width;
    private final int topLines;
    private final int bottomLines;

    /**
     * @param topLines    1 draws the top line, 0 none
     * @param bottomLines 1 draws the bottom line, 0 none
     */
    public BorderDrawable(int width, int color, int topLines, int bottomLines) {
        this.width = width;
        this.topLines = topLines;
        this.bottomLines = bottomLines;
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (topLines > 0) {
            canvas.drawRect(b.left, b.top, b.right, b.top + width, paint);
        }
        if (bottomLines > 0) {
            canvas.drawRect(b.left, b.bottom - width, b.right, b.bottom, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
