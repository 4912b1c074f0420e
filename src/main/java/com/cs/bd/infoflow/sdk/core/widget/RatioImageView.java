/*
 * ImageView sized the same way: width from the parent's measure spec, height equal to width times
 * the imgRatio attribute (default 1), and both then forced as exact sizes.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cs.bd.infoflow.sdk.core.ResourceIds;

/**
 * 高度按宽度乘以比例计算的{@link ImageView}
 */
public class RatioImageView extends ImageView {
    private float ratio;

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(ImageView.getDefaultSize(0, widthMeasureSpec),
                ImageView.getDefaultSize(0, heightMeasureSpec));

        int width = getMeasuredWidth();
        // Fractions are dropped, so width 199 with ratio 0.5 gives 99.5 and a height of 99.
        int height = (int) (width * ratio);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        // With EXACTLY specs, ImageView takes these sizes as they are rather than sizing itself to
        // its drawable.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.RatioImageView);
        ratio = typedArray.getFloat(ResourceIds.RatioImageView_imgRatio, 1f);
        typedArray.recycle();
    }
}
