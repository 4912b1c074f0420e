/*
 * Draws a circular image view in layers: a filled circle sized to the smaller side, a drawable
 * centred on it, the image itself, a stroke ring and a drawable pinned to the bottom-right corner.
 * Colours, sizes and both drawables are read from styled attributes once at construction,
 * onSizeChanged places the two drawables, and draw paints the layers with one shared Paint. In the
 * code, setOverlayDrawableVisible shows or hides the bottom-right borderDrawable, while the
 * centred overlayDrawable is drawn whenever it exists.
 */
package com.video.master.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.video.master.StyleableAttrs;

/**
 * 可以配置描边颜色和宽度的圆圈ImageView.
 * 最底层绘制填充色的圆，相当于背景，其上居中绘制一张可配置宽高的Drawable，
 * 然后绘制ImageView本身的内容和描边，最后在右下角绘制可配置宽高的角标Drawable.
 * 可以通过setOverlayDrawableVisible设置角标Drawable的显示和隐藏.
 */

public class CircleStrokeImageView extends AppCompatImageView {
    private int strokeColor;
    private int fillColor;
    private int strokeWidth;
    private Paint strokePaint;
    private int overlayWidth;
    private int overlayHeight;

    private Drawable borderDrawable;
    private int borderWidth;
    private int borderHeight;

    private Drawable overlayDrawable;
    private boolean overlayVisible;//角标显示或隐藏默认隐藏

    public CircleStrokeImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CircleStrokeImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        // Indices 0 to 8 are positions in the StyleableAttrs.CircleStrokeImageView array; every
        // size defaults to 0 and every colour to fully transparent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.CircleStrokeImageView, 0, 0);
        strokeWidth = typedArray.getDimensionPixelSize(5, 0);
        strokeColor = typedArray.getColor(4, 0x00000000);
        fillColor = typedArray.getColor(0, 0x00000000);
        overlayDrawable = typedArray.getDrawable(6);
        overlayWidth = typedArray.getDimensionPixelSize(8, 0);
        overlayHeight = typedArray.getDimensionPixelSize(7, 0);
        borderDrawable = typedArray.getDrawable(1);
        borderWidth = typedArray.getDimensionPixelSize(3, 0);
        borderHeight = typedArray.getDimensionPixelSize(2, 0);

        // A width or height of 0 or less falls back to the drawable's intrinsic size, so setting
        // only one dimension keeps the other natural.
        if (overlayDrawable != null) {
            if (overlayWidth <= 0) {
                overlayWidth = overlayDrawable.getIntrinsicWidth();
            }
            if (overlayHeight <= 0) {
                overlayHeight = overlayDrawable.getIntrinsicHeight();
            }
        }
        if (borderDrawable != null) {
            if (borderWidth <= 0) {
                borderWidth = borderDrawable.getIntrinsicWidth();
            }
            if (borderHeight <= 0) {
                borderHeight = borderDrawable.getIntrinsicHeight();
            }
        }
        typedArray.recycle();

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stroke width is fixed here; afterwards only the stroke colour can change, through
        // setStrokeColor.
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        // The paint is shared by the fill and the stroke, so its style and colour are set again
        // before each circle on every pass.
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(fillColor);
        int minSize = Math.min(getWidth(), getHeight());
        float c_x = getWidth() / 2F;
        float c_y = getHeight() / 2F;
        float radius = minSize / 2F;
        // Using radius minus half the stroke keeps the ring inside the view: in a 100x80 view with
        // a 4px stroke the radius is 40, circles use 38 and the stroke spans 36 to 40. The fill
        // and centred drawable come before super.draw so the image covers them; the stroke and
        // corner drawable come after, on top.
        canvas.drawCircle(c_x, c_y, radius - strokeWidth / 2F, strokePaint);
        //绘制Overlay drawable
        if (overlayDrawable != null) {
            //绘制overlay drawable
            overlayDrawable.draw(canvas);
        }
        //绘制调用父类的draw方法
        super.draw(canvas);
        //draw stroke
        if (strokeWidth > 0) {
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(strokeColor);
            canvas.drawCircle(getWidth() / 2F, getHeight() / 2F, radius - strokeWidth / 2F, strokePaint);
        }

        //角标Drawable
        if (borderDrawable != null && overlayVisible) {
            borderDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (overlayDrawable != null) {
            // Centres the drawable: with w = 100 and overlayWidth = 40, left is 30 and right 70; a
            // drawable wider than the view gets a negative left.
            int left = (w - overlayWidth) / 2;
            int top = (h - overlayHeight) / 2;
            overlayDrawable.setBounds(left, top, left + overlayWidth, top + overlayHeight);
        }

        if (borderDrawable != null) {
            // Pins the corner drawable so its right and bottom edges meet the view's.
            borderDrawable.setBounds(w - borderWidth, h - borderHeight, w, h);
        }
    }

    /**
     * Needs a redraw because draw reads overlayVisible on each pass.
     */
    public void setOverlayDrawableVisible(boolean visible) {
        overlayVisible = visible;
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }
}
