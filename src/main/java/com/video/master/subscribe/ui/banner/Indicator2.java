/*
 * Same round dot as Indicator with different default colors. setState chooses the paint color and
 * invalidates the view, and onDraw fills a circle of half the width centered in the view.
 */
package com.video.master.subscribe.ui.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Indicator2 extends BaseIndicator {

    private Paint paint;
    private int checkColor = 0xFFF84C4A;
    private int normalColor = 0x4DF84C4A;

    public Indicator2(Context context) {
        super(context);
        initPaint();
    }

    /**
     * The paint exists before setState runs, and setState applies the unselected color.
     */
    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        setState(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int measuredHeight = getMeasuredHeight();
        float mRadius = getMeasuredWidth() * 0.5f;
        float mHRadius = measuredHeight * 0.5f;

        canvas.translate(mRadius,mHRadius);
        canvas.drawCircle(0,0,mRadius,paint);
    }

    /**
     * Like setNormalColor, this only stores the value until the next setState call.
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
