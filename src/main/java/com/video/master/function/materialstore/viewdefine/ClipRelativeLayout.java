/*
 * Reveals a full-size background child view from the left edge, up to a progress fraction of the
 * layout's width. onLayout rebuilds that child whenever the layout's size changes. setChildViewBg
 * stores the drawable the child uses, and setCurrentProgress sets the ratio that onDraw turns into
 * a clip rectangle.
 */
package com.video.master.function.materialstore.viewdefine;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;

public class ClipRelativeLayout extends RelativeLayout{
    private Context context;
    private View childView;
    private float progressRatio;//显示区域占宽度的比例
    private int width,height;//该layout的宽高
    private int childBgId;

    public ClipRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ClipRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // A ViewGroup skips onDraw by default, and onDraw is where the clip is applied.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is left on the canvas, so the children drawn after onDraw are cut to it as
        // well. Example: width 200 and progress 50 give a ratio of 0.5, so the right edge is
        // 0.5*200+2 = 102.
        canvas.clipRect(0, 0, width * progressRatio+2, height+2);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The child is replaced only when the size actually changes, so ordinary layout passes do
        // not keep re-adding it.
        if(width != getWidth() || height != getHeight()){
            width = getWidth();
            height = getHeight();
            if(childView != null && indexOfChild(childView) != -1){
                removeView(childView);
            }
            childView = new View(context);
            // childBgId is 0 until setChildViewBg is called.
            childView.setBackgroundResource(childBgId);
            LayoutParams params = new LayoutParams(width, height);
            addView(childView,params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    public void setChildViewBg(@DrawableRes int id){
        childBgId = id;
        if(childView != null){
            childView.setBackgroundResource(id);
            invalidate();
        }
    }
    public void setCurrentProgress(int progress){
        // Maps a 0–100 percentage to a 0–1 ratio, so 50 becomes 0.5. The value is not clamped.
        progressRatio = progress * 1.0f / 100;
        postInvalidate();
    }
}
