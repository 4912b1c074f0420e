/*
 * Linear layout whose drawing always goes through ZoomHelper's depth matrix and whose touches
 * start the helper's sink-and-return animation. drawSuper and touchSuper give the helper plain
 * LinearLayout behaviour so it can wrap it without recursing. Only the two-argument constructor
 * exists, so the view is built from XML or with an attribute set.
 */
package com.video.master.common.ui.zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class ZoomLinearLayout extends LinearLayout implements ZoomHelper.ZoomTarget {
    private final ZoomHelper zoomHelper;

    public ZoomLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.zoomHelper = new ZoomHelper(this);
    }

    
    @Override
    public void drawSuper(Canvas canvas) {
        super.draw(canvas);
    }

    
    @Override
    public boolean touchSuper(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    
    @Override
    public void computeScroll() {
        super.computeScroll();
        // Advances the helper's depth animation on every frame.
        this.zoomHelper.updateScroll();
    }

    
    @Override
    public void draw(Canvas canvas) {
        // Always draws through the helper's matrix; there is no switch here for flat drawing.
        this.zoomHelper.drawZoomed(canvas);
    }

    public int getMaxDepth() {
        return this.zoomHelper.getMaxDepth();
    }

    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recentres the depth pivot on the new size.
        this.zoomHelper.updatePivot(w, h, oldw, oldh);
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes through the helper, which returns LinearLayout's own result for the
        // event.
        return this.zoomHelper.handleTouch(event);
    }

    public void setMaxDepth(int maxDepth) {
        this.zoomHelper.setMaxDepth(maxDepth);
    }
}
