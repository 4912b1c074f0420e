package com.video.master.av.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A layout that can keep touches from its children: while told to, or when its listener says so
 * for an event, it takes the touch itself (and hands it to its own touch listener).
 */
public class RuptChildClickRelativeLayout extends RelativeLayout {

    /** Decides, event by event, whether the layout takes the touch. */
    public interface NeedInterceptListener {
        boolean needIntercept(RuptChildClickRelativeLayout layout, MotionEvent event);
    }

    private boolean needInterceptTouch;
    private NeedInterceptListener needInterceptListener;
    private boolean childClicked;

    public RuptChildClickRelativeLayout(Context context) {
        super(context);
    }

    public RuptChildClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuptChildClickRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNeedInterceptTouch(boolean needInterceptTouch) {
        this.needInterceptTouch = needInterceptTouch;
    }

    public boolean isNeedInterceptTouch() {
        return needInterceptTouch;
    }

    public void setIsNeedInterceptListener(NeedInterceptListener listener) {
        needInterceptListener = listener;
    }

    /** Whether the last touch down landed on a visible child. */
    public boolean isChildClicked() {
        return childClicked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            childClicked = false;
            for (int i = 0; i < getChildCount() && !childClicked; i++) {
                View child = getChildAt(i);
                childClicked = child.getVisibility() == VISIBLE
                        && ev.getX() >= child.getLeft() && ev.getX() < child.getRight()
                        && ev.getY() >= child.getTop() && ev.getY() < child.getBottom();
            }
        }
        if (needInterceptTouch) {
            return true;
        }
        if (needInterceptListener != null && needInterceptListener.needIntercept(this, ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
