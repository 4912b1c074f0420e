/*
 * Turns double and single taps into actions on the attached PhotoAttacher. A double tap steps the
 * zoom level around the tap point, and a single tap is reported to the photo or view tap
 * listeners.
 */
package com.video.master.ui.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * PhotoAttacher监听手势(双击，单击)处理
 */
public class PhotoViewGestureListener implements GestureDetector.OnDoubleTapListener {

	private PhotoAttacher attacher;
	public PhotoViewGestureListener(PhotoAttacher attacher) {
		setAttacher(attacher);
	}

	public void setAttacher(PhotoAttacher attacher) {
		this.attacher = attacher;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// With no attacher, the tap is left unhandled.
		if (attacher == null) return false;

		try {
			float scale = attacher.getScale();
			float x = e.getX();
			float y = e.getY();
			// Zoom cycles through three stops. With minimum 1, medium 2 and maximum 3, scale 1
			// goes to 2, scale 2 goes to 3, and scale 3 or above goes back to 1. Each change is
			// animated around the tap point.
			if (scale < attacher.getMediumScale()) {
				attacher.setScale(attacher.getMediumScale(), x, y, true);
			} else if (scale >= attacher.getMediumScale() && scale < attacher.getMaximumScale()) {
				attacher.setScale(attacher.getMaximumScale(), x, y, true);
			} else {
				attacher.setScale(attacher.getMinimumScale(), x, y, true);
			}
		} catch (ArrayIndexOutOfBoundsException e2) {
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (attacher == null) return false;

		ImageView imageView = attacher.getImageView();
		// The photo listener only fires when a display rect exists and contains the tap.
		if (attacher.getOnPhotoTapListener() != null) {
			RectF displayRect = attacher.getDisplayRect();
			if (null != displayRect) {
				final float x = e.getX(), y = e.getY();
				// Check to see if the user tapped on the photo
				if (displayRect.contains(x, y)) {
					// Tap coordinates become fractions of the displayed image. With left 100,
					// width 400 and x 300, the result is (300-100)/400 = 0.5.
					float xResult = (x - displayRect.left) / displayRect.width();
					float yResult = (y - displayRect.top) / displayRect.height();
					attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
					return true;
				}
			}
		}
		// This is reached when the photo listener is absent, no rect exists, or the tap falls
		// outside the photo. The method still returns false after notifying.
		if (attacher.getOnViewTapListener() != null) {
			attacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
		}
		return false;
	}

}
