/*
 * Guide layout that dims everything except one highlighted rectangle, taken from a target view's
 * on-screen position. setBrightArea sets the rectangle and redraws. setIntercept(true) makes this
 * layout's own touch handling report touches as not handled.
 */
package com.video.master.function.guide.viewdefine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.utils.log.DebugLog;

public class ClickRegionLayout extends RelativeLayout {
    private RectF brightArea = new RectF(0, 0, 0, 0);
    private Context context;

    private boolean intercept = false;

    public ClickRegionLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickRegionLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // ViewGroups skip onDraw by default; this turns drawing on so the dimming is painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        // XOR against the full-view clip leaves the whole view minus the bright rectangle, so the
        // color below covers everything except that rectangle.
        canvas.clipRect(brightArea, Region.Op.XOR);
        canvas.clipRect(0, 0, getWidth(), getHeight());
        // Black with alpha 0x99, about 60% opaque.
        canvas.drawColor(0x99000000);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unhandled here, so it goes back to the parent.
        if (intercept) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setBrightArea(View targetView) {
        int[] loc = new int[2];
        // Screen coordinates are used as this view's coordinates, which match only when the layout
        // starts at the screen's top-left corner.
        targetView.getLocationOnScreen(loc);
        brightArea.set(loc[0], loc[1], loc[0] + targetView.getWidth(), loc[1] + targetView.getHeight());
        DebugLog.debugObjects("regionlog","bright pos:"+loc[0],loc[1],loc[0] + targetView.getWidth(), loc[1] + targetView.getHeight());
        invalidate();
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }
}
