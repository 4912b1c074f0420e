/*
 * Tracks which finger drives drag coordinates. onTouchEvent updates the active pointer id on first
 * down, on final up or cancel, and when a secondary finger lifts. It then looks up that pointer's
 * current index and passes the event to the base detector, whose getActiveX and getActiveY read
 * coordinates at that index.
 */
package com.video.master.ui.photoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class MultiPointerTouchDetector extends BaseTouchDetector {

	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	private int activePointerIndex = 0;

	public MultiPointerTouchDetector(Context context) {
		super(context);
	}

	@Override
	float getActiveX(MotionEvent event) {
		// If the stored index is invalid, for example -1 from findPointerIndex, the call throws
		// and the primary pointer's coordinate is used instead.
		try {
			return event.getX(activePointerIndex);
		} catch (Exception e) {
			return event.getX();
		}
	}

	@Override
	float getActiveY(MotionEvent event) {
		try {
			return event.getY(activePointerIndex);
		} catch (Exception e) {
			return event.getY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The first finger down becomes the active pointer.
				activePointerId = event.getPointerId(0);				
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				int pointerIndex = PointerCompat.getPointerIndex(event.getAction());
				int pointerId = event.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					// With pointers at index 0 and 1, lifting index 0 hands tracking to index 1,
					// and lifting any other index hands it to 0. The last touch position moves to
					// the new finger so the stored position matches the finger now tracked.
					activePointerId = event.getPointerId(newPointerIndex);
					lastTouchX = event.getX(newPointerIndex);
					lastTouchY = event.getY(newPointerIndex);
				}
				break;		
		}
		// Indices shift as fingers lift, so the index is looked up again on every event. With no
		// active pointer, id 0 is looked up.
		activePointerIndex = event.findPointerIndex(
				activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
		return super.onTouchEvent(event);
	}
}
