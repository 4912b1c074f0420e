/*
 * Draws one rounded rectangle over its bounds with a single Paint. Each setter changes the paint
 * and invalidates, so the next draw uses the change, and setColor and setFilled return this for
 * chaining.
 */
package com.cs.bd.infoflow.sdk.core.entrance.bar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** A rounded rectangle in one colour, filled or drawn as an outline. */
public class RoundDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float radius;

    public RoundDrawable(float radius) {
        this.radius = radius;
        paint.setStyle(Paint.Style.FILL);
        // Stroke width is a quarter of the radius but at least 1: radius 8 gives 2, radius 2 gives
        // 1. It only shows once setFilled(false) is called.
        paint.setStrokeWidth(Math.max(1f, radius / 4));
    }

    public RoundDrawable setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
        return this;
    }

    public RoundDrawable setFilled(boolean filled) {
        paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // A stroke is centred on the path, so the rect is inset by half its width to keep the
        // outline inside the bounds; a width of 2 insets 1 on each side.
        float inset = paint.getStyle() == Paint.Style.STROKE ? paint.getStrokeWidth() / 2 : 0;
        rect.set(getBounds());
        rect.inset(inset, inset);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
