/*
 * No timer drives the animation: each onDraw moves the arc and posts the next frame while spinning
 * and visible. spin and stopSpinning only flip the flag and redraw.
 */
package com.video.master.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 转圈的加载指示：一段圆弧旋转，spin开始，stopSpinning停止
 */
public class ProgressWheel extends View {

    private static final float SWEEP = 90f;
    private static final float DEGREES_PER_FRAME = 8f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle;
    /**
     * The default is true, so the wheel spins from its first draw without a call to spin.
     */
    private boolean spinning = true;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void startSpin() {
        spin();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    public void stopSpin() {
        stopSpinning();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke width so the stroke is not clipped at the view's
        // edges.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, SWEEP, false, paint);
        // Each frame adds 8 degrees, so one turn takes 45 frames. The loop ends when spinning is
        // false or the view is not VISIBLE. After that, only spin, or something else that redraws,
        // restarts it.
        if (spinning && getVisibility() == VISIBLE) {
            angle = (angle + DEGREES_PER_FRAME) % 360f;
            postInvalidateOnAnimation();
        }
    }
}
