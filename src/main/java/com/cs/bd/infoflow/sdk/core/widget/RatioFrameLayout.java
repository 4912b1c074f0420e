/*
 * FrameLayout whose height is derived from its measured width times a ratio read from the
 * layoutRatio attribute, default 1. setRatio changes the ratio and triggers a new layout pass.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cs.bd.infoflow.sdk.core.ResourceIds;

/**
 * 高度按宽度乘以比例计算的{@link FrameLayout}
 */
public class RatioFrameLayout extends FrameLayout {
    private float ratio;

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 yields the spec size for EXACTLY or AT_MOST and 0 for UNSPECIFIED,
        // so the width follows the parent's limit.
        setMeasuredDimension(FrameLayout.getDefaultSize(0, widthMeasureSpec),
                FrameLayout.getDefaultSize(0, heightMeasureSpec));

        int width = getMeasuredWidth();
        // The cast truncates: width 300 and ratio 0.5625 give 168.75, so the height is 168. A
        // width of 0 gives a height of 0.
        int height = (int) (width * ratio);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        // Passing both sizes as EXACTLY makes FrameLayout measure its children inside the derived
        // box and keep that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressWarnings("unused")
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.RatioFrameLayout);
        ratio = typedArray.getFloat(ResourceIds.RatioFrameLayout_layoutRatio, 1f);
        typedArray.recycle();
    }
}
