/*
 * Contract for a touch handler: it takes events and a matrix holder, and reports drag and scale
 * permission.
 */
package com.video.master.ui.photoview;

import android.view.MotionEvent;

public interface PhotoTouchListener {
	boolean onTouchEvent(MotionEvent event);
	void setPhotoMatrix(PhotoMatrixHolder holder);
	boolean canDrag();
	boolean canScale();
}
