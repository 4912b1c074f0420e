/*
 * Frame layout that hands drawing and touch to a ZoomHelper, which moves the content away in depth
 * while a finger is down and brings it back on release. The helper calls drawSuper and touchSuper
 * to reach FrameLayout's own draw and touch code, which avoids recursing into the overrides here.
 * needZoom switches drawing between the helper's matrix and plain drawing, and a ZoomListener is
 * told when touching starts and ends.
 */
package com.video.master.common.ui.zoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ZoomFrameLayout extends FrameLayout implements ZoomHelper.ZoomTarget {
	private ZoomListener zoomListener;
	/**
	 * When false, draw skips the helper's matrix, but touches still start the helper's scroller
	 * because onTouchEvent always goes through the helper.
	 */
	private boolean needZoom;
	private final ZoomHelper zoomHelper;

	public ZoomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.zoomHelper = new ZoomHelper(this);
		this.needZoom = true;
	}

	public ZoomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.zoomHelper = new ZoomHelper(this);
		this.needZoom = true;
	}

	
	@Override
	public void drawSuper(Canvas canvas) {
		super.draw(canvas);
	}

	
	@Override
	public boolean touchSuper(MotionEvent motionEvent) {
		// The helper calls this after starting its own animation, so the listener gets true on
		// ACTION_DOWN and false on up, cancel or outside; moves and other actions notify nothing.
		if (this.zoomListener != null) {
			switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					this.zoomListener.onZoom(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					this.zoomListener.onZoom(false);
					break;
			}
		}
		return super.onTouchEvent(motionEvent);
	}

	
	public void resetScroller() {
		this.zoomHelper.resetScroller();
	}

	
	/**
	 * Each frame advances the helper's scroller; the helper updates the matrix and invalidates
	 * until the animation ends.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		this.zoomHelper.updateScroll();
	}

	
	@Override
	public void draw(Canvas canvas) {
		if (this.needZoom) {
			this.zoomHelper.drawZoomed(canvas);
		} else {
			super.draw(canvas);
		}
	}

	public int getMaxDepth() {
		return this.zoomHelper.getMaxDepth();
	}

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the depth pivot at the view's centre; for example, a 400 by 300 size gives a pivot
		// of (200, 150).
		this.zoomHelper.updatePivot(w, h, oldw, oldh);
	}

	
	@Override
	@SuppressLint({"ClickableViewAccessibility"})
	public boolean onTouchEvent(MotionEvent event) {
		return this.zoomHelper.handleTouch(event);
	}

	public void setMaxDepth(int maxDepth) {
		this.zoomHelper.setMaxDepth(maxDepth);
	}

	public void setNeedZoom(boolean needZoom) {
		this.needZoom = needZoom;
	}

	
	public void setZoomListener(ZoomListener listener) {
		this.zoomListener = listener;
	}

	public interface ZoomListener {
		void onZoom(boolean touching);
	}
}
