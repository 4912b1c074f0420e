/*
 * Draws a 300-degree arc that turns 10 degrees each frame, as an indeterminate spinner. onLayout
 * sizes a square arc area centred in the view, and onDraw draws the arc, requests the next frame
 * and advances the start angle; colour and thickness come from styled attributes and can be
 * changed through the setters.
 */
package com.video.master.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.video.master.StyleableAttrs;
import com.video.master.utils.DensityUtils;

public class IndeterminateProgress extends View {
    private Paint arcPaint;
    private Context context;

    private int color;
    private int thickness;
    private RectF arcBounds;
    private int startAngle;

    public IndeterminateProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndeterminateProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.IndeterminateProgress);
        color = typedArray.getColor(0, Color.WHITE);
        // The default of 6 is in pixels, and the dimension is truncated to int.
        thickness = (int) typedArray.getDimension(1, 6);
        typedArray.recycle();
        initPaint();
        startAngle = 0;
    }

    private void initPaint() {
        arcPaint = new Paint();
        arcPaint.setColor(color);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(thickness);
        arcPaint.setAntiAlias(true);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        arcPaint.setColor(color);
        invalidate();
    }

    public int getThickness() {
        return thickness;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
        arcPaint.setStrokeWidth(thickness);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(arcBounds, startAngle, 300, false, arcPaint);
        // Calling invalidate from onDraw schedules the next frame, so the arc keeps turning for as
        // long as the view is drawn, one full turn every 36 frames.
        invalidate();
        // The modulo keeps the angle within 0 to 350.
        startAngle = (startAngle + 10) % 360;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int padding = DensityUtils.dp2px(context, 5);
        // size is the arc's radius: in a 60x40 view where 5dp is 10px, size is (40 - 20) / 2 = 10,
        // giving 20x20 bounds from (20, 10). The stroke is centred on this outline, so half its
        // thickness reaches beyond it.
        int size = (Math.min(getWidth(), getHeight()) - padding * 2) / 2;
        int arcLeft = getWidth() / 2 - size;
        int arcTop = getHeight() / 2 - size;
        arcBounds = new RectF(arcLeft, arcTop, arcLeft + size * 2, arcTop + size * 2);
    }
}
