/*
 * Draws a translucent black circle over the finished image when showShadow is set, centred in the
 * view with a radius of half its height.
 */
package com.video.master.function.edit.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可在图标上绘制圆形阴影的 ImageView
 */
public class ShadowImageView extends AppCompatImageView {
    private Paint shadowPaint;
    private boolean showShadow;

    public ShadowImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        shadowPaint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Drawn after the image so the circle darkens it; alpha 130 of 255 keeps the icon visible
        // beneath.
        if (showShadow) {
            shadowPaint.setARGB(130, 0, 0, 0);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, shadowPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
