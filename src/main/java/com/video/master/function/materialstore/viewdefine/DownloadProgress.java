/*
 * Draws a horizontal progress bar as two lines through the view's vertical middle: a translucent
 * white track across the full width, and a blue bar whose length is the progress fraction of the
 * width. onSizeChanged records the size and creates both paints with a stroke as thick as the
 * view. setProgress stores the fraction and redraws.
 */
package com.video.master.function.materialstore.viewdefine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class DownloadProgress extends View{
    private int width,height;
    private Paint backgroundPaint;//背景画笔
    private Paint progressPaint;//进度条画笔
    private float progress;
    public DownloadProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DownloadProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawLine(0,height / 2f,width,height / 2f,backgroundPaint);
        // progress is a fraction of the width, not a percentage. For example, 0.25 on a 400px view
        // draws a 100px bar.
        canvas.drawLine(0,height / 2f,width * progress,height / 2f,progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Each paint is created only once, so its stroke width keeps the height from the first
        // size change.
        if(backgroundPaint == null){
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(0x99ffffff);
            backgroundPaint.setStrokeWidth(height);
        }
        if(progressPaint == null){
            progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            progressPaint.setStyle(Paint.Style.FILL);
            progressPaint.setColor(0xff2592ff);
            progressPaint.setStrokeWidth(height);
        }
    }

    /**
     * Expects a value from 0 to 1. Values outside that range are not clamped and draw past either
     * end.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
