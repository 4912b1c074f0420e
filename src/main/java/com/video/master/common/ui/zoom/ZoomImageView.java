/*
 * Image view whose drawing always goes through ZoomHelper's depth matrix and whose touches, while
 * the view is enabled, start the helper's sink-and-return animation. drawSuper and touchSuper give
 * the helper plain AppCompatImageView behaviour. setZoom turns the touch animation on or off
 * without changing how the view draws.
 */
package com.video.master.common.ui.zoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomImageView extends AppCompatImageView implements ZoomHelper.ZoomTarget {
	private final ZoomHelper zoomHelper;

	public ZoomImageView(Context context) {
		super(context);
		this.zoomHelper = new ZoomHelper(this);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.zoomHelper = new ZoomHelper(this);
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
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
		// Until an animation has run, the matrix is identity, so the image draws unchanged.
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
	@SuppressLint({"ClickableViewAccessibility"})
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view gets only the base handling and starts no animation, so it keeps
		// whatever depth the matrix last had.
		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}
		return this.zoomHelper.handleTouch(event);
	}

	public void setMaxDepth(int maxDepth) {
		this.zoomHelper.setMaxDepth(maxDepth);
	}

	public void setZoom(boolean needZoom) {
		this.zoomHelper.setZoomEnabled(needZoom);
	}
}
