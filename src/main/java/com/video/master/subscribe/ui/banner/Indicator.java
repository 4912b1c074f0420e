/*
 * Round page indicator dot. setState picks one of two colors for a single Paint and invalidates
 * the view, and onDraw fills a circle centered in the view with that paint.
 */
package com.video.master.subscribe.ui.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Indicator extends BaseIndicator {

    private Paint paint;
    private int checkColor = Color.WHITE;
    /**
     * Unselected color; setState is the only place either color is read.
     */
    private int normalColor = 0x59FFFFFF;

    public Indicator(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        // Runs after the paint is created, because setState writes to the paint.
        setState(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();

        String mTag = measuredHeight + "";
        String wTag = measuredWidth + "";
        // The radius is half the width, so in a view wider than it is tall the circle extends past
        // the top and bottom edges.
        float mRadius = measuredWidth * 0.5f;
        float mHRadius = measuredHeight * 0.5f;

        canvas.translate(mRadius,mHRadius);
        canvas.drawCircle(0,0,mRadius,paint);
    }

    /**
     * Only stores the color, which shows after the next setState call.
     */
    public void setCheckColor(int checkColor) {
        this.checkColor = checkColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    @Override
    public void setState(boolean select) {
        if (select) {
            paint.setColor(checkColor);
        }else {
            paint.setColor(normalColor);
        }
        invalidate();
    }



}
