/*
 * Draws one white ring that grows from the centre and fades over each 1200 ms cycle. The phase
 * comes from the uptime clock, so no start time is stored, and onDraw asks for the next frame
 * itself while the view is visible.
 */
package com.video.master.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** A ring that keeps spreading out from the centre and fading, drawn while the view is shown. */
public class SimpleRippleView extends View {
    private static final long PERIOD_MS = 1200;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimpleRippleView(Context context) {
        this(context, null);
    }

    public SimpleRippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Phase in [0, 1). For example, uptime 3000 ms gives 3000 % 1200 = 600, so the fraction is
        // 0.5, the ring sits at half radius and alpha is 127.
        float fraction = (SystemClock.uptimeMillis() % PERIOD_MS) / (float) PERIOD_MS;
        // The ring is inset by the stroke width so the stroke stays inside the view. A view
        // narrower than twice the stroke width gives a negative radius, which is clamped to 0
        // below.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        paint.setAlpha((int) (255 * (1 - fraction)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.max(0, maxRadius * fraction), paint);
        // Once the view is hidden the frame loop stops, and it only restarts when something else
        // invalidates the view.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
