/*
 * Draws one circle with a default Paint (black fill), centered in a view sized to the circle's
 * diameter.
 */
package com.video.master.function.guide.viewdefine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GuideSelectCircleView extends View {

    private int radius;
    private Paint paint = new Paint();

    public GuideSelectCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size from the measure specs with a square twice the radius, so radius 30
        // gives 60x60.
        setMeasuredDimension(radius * 2, radius * 2);
    }
}
