/*
 * Paints the mask colour, white by default, everywhere outside a rounded rectangle that fills the
 * view and leaves the inside untouched, so content beneath shows with rounded corners. The path is
 * rebuilt in onSizeChanged and only drawn in onDraw.
 */
package com.video.master.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.cs.bd.utils.DrawUtils;

public class CornerMaskView extends View {
    private Paint maskPaint;
    private int maskColor = Color.WHITE;
    private Path maskPath;
    /**
     * Converted to pixels once, when the view is created.
     */
    private int cornerRadius = DrawUtils.dip2px(7);

    public CornerMaskView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(maskColor);
        maskPath = new Path();
        // INVERSE_WINDING fills everything outside the path instead of inside it.
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(maskPath, maskPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without reset, each size change would add another rectangle to the same path.
        maskPath.reset();
        maskPath.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CW);
    }
}
