/*
 * View that turns a short tap into a callback. onTouchEvent stores the raw screen position on
 * ACTION_DOWN. On ACTION_UP it notifies the listener through ListenerUtil if the distance from the
 * down point is within the system touch slop. Cancels, other events and ups that moved too far go
 * to the default View handling.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cs.bd.infoflow.sdk.core.util.AlphaUtils;
import com.cs.bd.infoflow.sdk.core.util.Callback2;
import com.cs.bd.infoflow.sdk.core.util.ListenerUtil;

public class ClickMaskView extends View {

    protected final PointF downPoint = new PointF();
    private Callback2<Void> clickListener;
    /**
     * Scaled to the screen density in the constructor, so it is compared in pixels.
     */
    private int touchSlop;

    public ClickMaskView(Context context) {
        this(context, null);
    }

    public ClickMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    public ClickMaskView setClickListener(Callback2<Void> clickListener) {
        this.clickListener = clickListener;
		return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Screen coordinates keep the offset independent of where the view sits.
        float x = event.getRawX();
        float y = event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL shares this branch, but the check requires UP, so a cancel always falls
            // through to default.
            case MotionEvent.ACTION_CANCEL:
                // With a 16 px slop, an up 10 px from the down point counts as a click; 20 px away
                // does not.
                if (action == MotionEvent.ACTION_UP
                        && AlphaUtils.distance(x - downPoint.x, y - downPoint.y) <= touchSlop) {
                    ListenerUtil.notifyClick(clickListener);
					// Consuming the click stops the default handling from also seeing it.
					return true;
                }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

}
