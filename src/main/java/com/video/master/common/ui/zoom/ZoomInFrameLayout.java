/*
 * Frame layout wired to ZoomHelper that swaps in a decelerating scroller at construction, so a
 * press eases into depth without overshooting. Both constructors set defaults, build the helper
 * and then read the ZoomInLayout attributes. needZoom switches drawing between the helper's matrix
 * and plain FrameLayout drawing; touches always go through the helper.
 */
package com.video.master.common.ui.zoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.video.master.StyleableAttrs;
import com.video.master.utils.log.DebugLog;

/**
 * Frame layout driven by ZoomHelper, configured from ZoomInLayout attributes at construction.
 */
public class ZoomInFrameLayout extends FrameLayout implements ZoomHelper.ZoomTarget {
	private final ZoomHelper zoomHelper;
	private boolean needZoom;
	private boolean reverse;

	public ZoomInFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.needZoom = true;
		this.reverse = false;
		this.zoomHelper = new ZoomHelper(this);
		readAttributes(context, attrs);
	}

	public ZoomInFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.needZoom = true;
		this.reverse = false;
		this.zoomHelper = new ZoomHelper(this);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		// Index 0 is read as the reverse flag, defaulting to false; with defStyleAttr and
		// defStyleRes both 0, only the XML attributes and theme supply values.
		TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.ZoomInLayout, 0, 0);
		this.reverse = array.getBoolean(0, false);
		array.getDimension(1, 80.0f);
		array.getDimension(2, 100.0f);
		// Replaces the helper's overshooting scroller with a decelerating one, so the depth here
		// settles without passing its target.
		this.zoomHelper.resetScroller();
		DebugLog.debug("Loger", "mIsReverse: " + this.reverse);
		// The TypedArray must not be read after recycle, so this comes after every read.
		array.recycle();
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
		// When needZoom is false the content draws flat, though touches still run the helper's
		// scroller.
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
		// Recentres the depth pivot on the new size.
		this.zoomHelper.updatePivot(w, h, oldw, oldh);
	}

	
	@Override
	@SuppressLint({"ClickableViewAccessibility"})
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes through the helper; this class does not check isEnabled first.
		return this.zoomHelper.handleTouch(event);
	}

	public void setMaxDepth(int maxDepth) {
		this.zoomHelper.setMaxDepth(maxDepth);
	}

	public void setNeedZoom(boolean needZoom) {
		this.needZoom = needZoom;
	}
}
