/*
 * Text view that draws through ZoomHelper's depth matrix, animates on touch and can load a font
 * from assets. The two-argument constructor reads a font path from the ZoomTypeFaceTextView
 * styleable, and onAttachedToWindow builds the Typeface from that path on each attach. setZoom
 * toggles the touch animation, while drawing always uses the helper's matrix.
 */
package com.video.master.common.ui.zoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.video.master.StyleableAttrs;

public class ZoomTypeFaceTextView extends AppCompatTextView implements ZoomHelper.ZoomTarget {
	private Context context;
	private String fontPath;
	private final ZoomHelper zoomHelper;

	public ZoomTypeFaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.zoomHelper = new ZoomHelper(this);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ZoomTypeFaceTextView);
		// Index 0 holds the asset path; getString returns null when the attribute is absent.
		this.fontPath = a.getString(0);
		a.recycle();
	}

	/**
	 * This constructor sets neither context nor fontPath, so onAttachedToWindow finds fontPath
	 * null and the default typeface stays.
	 */
	public ZoomTypeFaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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
		this.zoomHelper.drawZoomed(canvas);
	}

	public int getMaxDepth() {
		return this.zoomHelper.getMaxDepth();
	}

	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// isEmpty covers both null and the empty string; a non-empty path is loaded on every
		// attach, so detaching and reattaching creates a new Typeface.
		if (!TextUtils.isEmpty(this.fontPath)) {
			setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.fontPath));
		}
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
		// Every touch goes through the helper; with setZoom(false) events are still forwarded but
		// no animation starts.
		return this.zoomHelper.handleTouch(event);
	}

	public void setMaxDepth(int maxDepth) {
		this.zoomHelper.setMaxDepth(maxDepth);
	}

	public void setZoom(boolean needZoom) {
		this.zoomHelper.setZoomEnabled(needZoom);
	}
}
