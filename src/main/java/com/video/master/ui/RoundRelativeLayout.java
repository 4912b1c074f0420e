/*
 * draw passes the canvas to RoundCornerMask instead of drawing straight away. The mask, holding
 * this view as its CanvasDrawer, can call drawContent, which runs the normal RelativeLayout
 * drawing of background and children. Size changes are forwarded so the mask knows the current
 * bounds.
 */
package com.video.master.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

/**
 * A RelativeLayout whose content, children included, is cut to a rounded rectangle by a
 * RoundCornerMask.
 */
public class RoundRelativeLayout extends RelativeLayout implements RoundCornerMask.CanvasDrawer {
    private final RoundCornerMask cornerMask;

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The mask is built in the constructor with this view as its drawer, before any draw or
        // size change can reach it.
        cornerMask = new RoundCornerMask(this);
    }

    public void setRoundRadius(int radius) {
        cornerMask.setRadius(radius);
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw is not called here; the content is drawn only when the mask calls
        // drawContent.
        cornerMask.draw(canvas);
    }

    @Override
    public void drawContent(Canvas canvas) {
        // This is the undecorated RelativeLayout draw, including the children.
        super.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The mask gets the same sizes as the view after the layout has taken them.
        cornerMask.onSizeChanged(w, h, oldw, oldh);
    }
}
